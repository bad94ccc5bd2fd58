package com.ixsario.kanghubao.ui;

import androidx.appcompat.app.AppCompatActivity;

public class StreamingByCameraActivity extends AppCompatActivity {
}
