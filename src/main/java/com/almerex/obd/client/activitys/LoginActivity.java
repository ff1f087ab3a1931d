package com.almerex.obd.client.activitys;
public class LoginActivity extends android.app.Activity {}
