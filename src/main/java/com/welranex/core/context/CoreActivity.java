package com.welranex.core.context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 所有页面的基类：AndroidX AppCompatActivity（子类使用 getSupportFragmentManager、ViewModelProvider、Lifecycle）
 */
public class CoreActivity extends AppCompatActivity {
}
