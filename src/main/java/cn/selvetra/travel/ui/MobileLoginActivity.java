/*
 * Places ResetPasswordFragment in the container on first creation only, so after a recreate the
 * restored fragment keeps its state instead of being replaced by a fresh one. The back button is
 * wired in setListeners, and init does nothing.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.selvetra.travel.R;

/**
 * Hosts ResetPasswordFragment inside the login layout.
 */
public class MobileLoginActivity extends BaseActivity {

    /**
     * Assigned in findViews; setListeners dereferences it, so it must be found before listeners
     * are set.
     */
    private ImageButton vBack = null;

    public MobileLoginActivity() {
        super(R.layout.activity_login, false, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ResetPasswordFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void findViews() {
        vBack = (ImageButton) findViewById(R.id.back);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListeners(){
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to LoginAndRegisterActivity and finishes this one rather than only closing.
                Intent intent = new Intent(getApplicationContext(), LoginAndRegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
