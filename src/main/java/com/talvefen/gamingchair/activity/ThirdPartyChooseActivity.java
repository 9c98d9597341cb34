/*
 * Lets a user who signed in with a third-party account choose between registering a new account
 * and binding an existing one. Both buttons forward all of this screen's extras to the chosen
 * screen and start it for a result. An OK result that carries data is passed straight up to this
 * screen's own caller, and then this screen finishes.
 */
package com.talvefen.gamingchair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.talvefen.gamingchair.R;

public class ThirdPartyChooseActivity extends AppCompatActivity {

    /**
     * Extra key under which the register and bind screens return the access token.
     */
    public static final String TOKEN = "token";
    private static final int REGISTER = 2;
    private static final int BIND = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_choose);

        String name = getIntent().getStringExtra("user_nickname");
        ((TextView) findViewById(R.id.tv_name)).setText(name);

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThirdPartyChooseActivity.this, ThirdPartyRegisterActivity.class);
                // Copies every extra, so the child screen receives third_party_type,
                // third_party_openid and the user fields.
                intent.putExtras(getIntent());
                startActivityForResult(intent, REGISTER);
            }
        });

        findViewById(R.id.btn_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThirdPartyChooseActivity.this, ThirdPartyBindActivity.class);
                intent.putExtras(getIntent());
                startActivityForResult(intent, BIND);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled the same way. A cancelled result or missing data leaves
        // this screen open for another choice.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case REGISTER:
                case BIND:
                    if(data != null){
                        setResult(RESULT_OK,data);
                        finish();
                    }
            }
        }

    }
}
