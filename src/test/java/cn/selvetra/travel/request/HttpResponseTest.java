/*
 * Checks that one HttpResponse handler judges each reply on its own. A JSON reply with status "1"
 * reaches onSuccess with its data object, and a later HTML body still reaches onError, so an
 * earlier success does not let a reply that is not JSON pass.
 */
package cn.selvetra.travel.request;

import cn.selvetra.travel.model.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseTest {

    @Test
    public void aReplyThatIsNotJsonFailsEvenAfterAJsonReply() throws Exception {
        final List<String> heard = new ArrayList<String>();
        HttpResponse response = new HttpResponse(new BaseHttpManager.IRequestListener() {
            @Override
            public void onSuccess(ServiceInfo serviceInfo) {
                heard.add("ok " + serviceInfo.getDataResponse());
            }

            @Override
            public void onError(String code, String msg) {
                heard.add("error " + code);
            }
        });
        HttpParam param = new HttpParam(HttpMothed.POST, "http://127.0.0.1/api", null, false, null, false);
        response.handleResponse(param, "{\"status\":\"1\",\"data\":{\"id\":1}}", 200, "OK");
        response.handleResponse(param, "<html>busy</html>", 200, "OK");
        // The expected error code 200 is the HTTP status handed to handleResponse, as the HTML
        // body carries no code of its own.
        assertEquals(Arrays.asList("ok {\"id\":1}", "error 200"), heard);
    }
}
