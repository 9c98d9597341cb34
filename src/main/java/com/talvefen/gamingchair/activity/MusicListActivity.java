package com.talvefen.gamingchair.activity;

import android.app.Activity;

public class MusicListActivity extends Activity {
}
