/*
 * Robolectric tests of the message list and the album screens, run against TestSupport's server.
 * Each test starts signed out with init data loaded, and the emoticon database is set up first.
 * The message test checks emoticon image spans and paging to eleven rows in exactly two requests,
 * and shows where each kind of row leads. The album test follows an album's preview grid to the
 * photo viewer and the paged photo list, and checks that another user with no albums gets no retry
 * control.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.util.ExpressionUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static cn.selvetra.travel.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageAndAlbumTest {

    @BeforeClass
    public static void server() throws Exception {
        // The returned server isn't kept, because no test here builds URLs from its host.
        TestSupport.server();
    }

    @Before
    public void prepare() {
        signOutWithInitData();
        ExpressionUtil.initEmoticonsDB(RuntimeEnvironment.getApplication()); // as the start screen does
    }

    @Test
    public void messagesShowEmoticonsAndOpenTheirLinks() throws Exception {
        MessageListActivity messages = open(MessageListActivity.class, null);
        ListView l = list(messages);
        TestSupport.await(() -> rows(l) >= 10); // a short first page may ask for the second at once
        Spanned content = (Spanned) ((TextView) row(l, 0).findViewById(R.id.msg_content)).getText();
        assertEquals("欢迎来到又旅行[微笑]", content.toString());
        // Exactly one ImageSpan, starting where the emoticon token starts: the token text stays in
        // the string and the span covers it.
        ImageSpan[] faces = content.getSpans(0, content.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        assertEquals(content.toString().indexOf("[微笑]"), content.getSpanStart(faces[0]));
        // Scrolling to the end asks for the second page, which brings the list to eleven rows.
        scrollToEnd(l);
        awaitRows(l, 11);
        assertEquals("每周精选 第8期", text(l, 10, R.id.msg_content));
        scrollToEnd(l); // past the last page nothing more is asked for
        // Two requests: the first page and the second; the third scroll adds none.
        assertEquals(2, calls("/message/getMessage"));

        // The first message opens UrlActivity, with its link passed through mHashMap under "id"
        // rather than the intent.
        click(l, 0);
        opens(UrlActivity.class, messages);
        assertTrue(String.valueOf(SelvetraApplication.mHashMap.get("id")).endsWith("/share/guide"));
        // The second message opens the live it names, passing a LivingInfo as a serializable
        // extra.
        click(l, 1);
        Intent live = shadowOf(messages).getNextStartedActivity();
        assertEquals("1", ((LivingInfo) live.getSerializableExtra("liveInfo")).getTravelID());
        // Tapping a row's image opens that sender's profile, with the id as a string extra.
        row(l, 2).findViewById(R.id.msg_img).performClick();
        assertEquals("3", shadowOf(messages).getNextStartedActivity().getStringExtra("UserID"));
    }

    @Test
    public void albumThenItsPhotosThenTheViewerAtTheTappedPhoto() {
        // AlbumListActivity takes the owner from mHashMap under "UserID".
        SelvetraApplication.mHashMap.put("UserID", "100");
        AlbumListActivity albums = open(AlbumListActivity.class, null);
        ListView l = list(albums);
        awaitRows(l, 1);
        assertEquals("我的旅行", text(l, 0, R.id.album_name));
        ViewGroup grid = row(l, 0).findViewById(R.id.album_photos);
        // The preview shows four thumbnails plus a fifth tile that opens the rest and gives the
        // total of 12.
        assertEquals(5, grid.getChildCount());
        assertEquals("更多\n(12张)", ((TextView) grid.getChildAt(4)).getText().toString());
        // The viewer's title counts within the four previews, so the second thumbnail gives 2/4.
        grid.getChildAt(1).performClick();
        assertEquals("2/4", title(next(albums, PicShowActivity.class)));

        grid.getChildAt(4).performClick();
        PhotoListActivity photos = next(albums, PhotoListActivity.class);
        assertEquals("我的旅行", title(photos));
        GridView photoGrid = photos.findViewById(R.id.photo_grid);
        TestSupport.await(() -> photoGrid.getCount() >= 10);
        // Selecting the last cell asks for the next page; 12 photos take two requests.
        photoGrid.setSelection(photoGrid.getCount() - 1);
        TestSupport.await(() -> photoGrid.getCount() == 12);
        assertEquals(2, calls("/photo/photos"));
        // Tapping position 11 opens the viewer on all 12 photos: the title reads 12/12 and the
        // pager's zero-based item is 11.
        photoGrid.performItemClick(null, 11, 11);
        PicShowActivity viewer = next(photos, PicShowActivity.class);
        assertEquals("12/12", title(viewer));
        ViewPager pager = viewer.findViewById(R.id.pic_pager);
        assertEquals(11, pager.getCurrentItem());
        assertEquals(12, pager.getAdapter().getCount());

        SelvetraApplication.mHashMap.put("UserID", "2");
        // User 2 has no albums; the blank view is shown with its retry control hidden.
        assertEquals(View.GONE, retry(blank(open(AlbumListActivity.class, null))).getVisibility());
    }
}
