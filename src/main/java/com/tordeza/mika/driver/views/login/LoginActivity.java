/*
 * Signs the user in. A tap on the login button runs login, which checks both fields and sends
 * them, with the platform, to HttpApi.login. On a "200" status it copies the answer's id, token,
 * name, permission and level into UserProfile, then opens HomeActivity. Any other status shows the
 * answer's message in a dialog.
 */
package com.tordeza.mika.driver.views.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.entity.LoginBean;
import com.tordeza.mika.driver.http.HttpApi;
import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.home.HomeActivity;
import com.tordeza.mika.driver.views.util.Obj_Dialog;
import com.tordeza.mika.driver.views.util.Obj_KeyboardManager;
import com.loopj.android.http.RequestParams;

/**
 * Posts the username and password; a good answer stores the profile and opens Home.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The running instance, set in onCreate and cleared in onDestroy.
     */
    public static LoginActivity activity;
    private Context context;
    private EditText et_username, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.app_name);

        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_login) {
            login();
        }
    }

    private void login() {
        // The username is trimmed but the password is sent as typed, so spaces in or around a
        // password are kept.
        String username = et_username.getText().toString().trim();
        String password = et_password.getText().toString();
        // An empty field is refused before any request is sent.
        if (username.isEmpty() || password.isEmpty()) {
            Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "Please enter username and password");
            return;
        }
        // Hides the soft keyboard only once both fields have passed the check, just before the
        // request goes out.
        Obj_KeyboardManager.hideKeyboard(this);
        RequestParams params = new RequestParams();
        params.put("platform", "android");
        params.put("username", username);
        params.put("password", password);
        HttpApi.getInstance(context).login(params, new HttpApi.ApiCallBack() {
            @Override
            public void onSuccess(Object o) {
                LoginBean bean = (LoginBean) o;
                // The status is compared as the exact string "200"; any other value goes to the
                // message branch.
                if (bean.getStatus().equals("200")) {
                    // Saving the token here is what makes UserProfile.isLogin true from now on, as
                    // long as the token is not empty.
                    UserProfile up = new UserProfile(context);
                    up.setUserid(bean.getData().getUserid());
                    up.setToken(bean.getData().getToken());
                    up.setName(bean.getData().getName());
                    up.setPermission(bean.getData().getPermission());
                    up.setLevel(bean.getData().getLevel());
                    startActivity(new Intent(context, HomeActivity.class));
                    // Finishing this screen means Back from HomeActivity does not return to the
                    // login form.
                    finish();
                } else {
                    // Concatenating with "" turns a missing message into the text "null" instead
                    // of failing.
                    Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "" + bean.getMessage());
                }
            }

            // HttpApi has shown the error already.
            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }
}
