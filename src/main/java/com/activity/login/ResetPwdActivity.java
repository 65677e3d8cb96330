package com.activity.login;

import com.activity.BaseActivity;

/** The forgotten-password screen LoginActivity opens; nothing in the app gives it more than its place. */
public class ResetPwdActivity extends BaseActivity {
}
