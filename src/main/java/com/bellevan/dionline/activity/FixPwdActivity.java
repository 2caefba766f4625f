/*
 * Shows a change-password form and sends the change to the server. setupData sets the layout and
 * binds the views; the submit tap checks the three fields, then posts the old password, the new
 * password and the stored token. A reply with code 0 shows success and closes the screen; any
 * other code shows the server's msg, and the form stays open.
 */
package com.bellevan.dionline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FixPwdActivity extends BaseActivity {
    @BindView(R.id.et_oldpwd)
    EditText etOldpwd;
    @BindView(R.id.et_newpwd)
    EditText etNewpwd;
    @BindView(R.id.et_againpwd)
    EditText etAgainpwd;
    @BindView(R.id.ly_submit)
    LinearLayout lySubmit;

    /**
     * Only calls through; the layout and the view binding happen in setupData.
     */
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupData() {
        setContentView(R.layout.activity_change_password, R.string.change_pwd, MODE_BACK_NAVIGATION);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        // Binding must follow the layout call, because the bound views come from that layout.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.ly_submit)
    public void onViewClicked() {
        // All three values are trimmed, so input made only of spaces counts as empty, and leading
        // or trailing spaces are not sent.
        String oldPwd = etOldpwd.getText().toString().trim();
        String newPwd = etNewpwd.getText().toString().trim();
        String againPwd = etAgainpwd.getText().toString().trim();

        // Checks run in order and the first failure shows a toast and returns. Example: old "a",
        // new "b", repeat "c" passes the two empty checks and stops at "新密码不一致!".
        if (oldPwd.equals("")){
            Toast.makeText(getApplicationContext(), "旧密码不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (newPwd.equals("")){
            Toast.makeText(getApplicationContext(), "新密码不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        // A filled new password with an empty repeat also fails here.
        if (!newPwd.equals(againPwd)){
            Toast.makeText(getApplicationContext(), "新密码不一致!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The token defaults to "" when none is stored, and the request is still sent with it.
        String token = (String) SharedPreferencesUtil.getData(getApplicationContext(), "token", "");
        OkHttpUtils
                .post()
                .url("http://203.0.113.3:7289/account/ChangePassword")
                .addParams("password", oldPwd)
                .addParams("newPassword", newPwd)
                .addParams("token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(FixPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply that is not JSON or has no integer code throws
                            // JSONException; it is only printed, so the user sees no message.
                            int code = jsonObject.getInt("code");
                            if (code == 0)
                            {
                                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                                // The screen closes only on success, so after an error the user
                                // can correct the fields and submit again.
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


    }
}
