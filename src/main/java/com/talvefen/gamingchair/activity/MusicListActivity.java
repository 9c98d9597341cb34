/*
 * Shows the service's local music paths as bare file names. Tapping one returns result code 4 with
 * the tapped position and the total track count, then closes. The back icon closes without setting
 * a result.
 */
package com.talvefen.gamingchair.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.adapter.MusicListAdapter;
import com.talvefen.gamingchair.bean.MusicList;
import com.talvefen.gamingchair.utils.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐列表，点击一首返回 4，带 position 与 size
 */
public class MusicListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        // This is the list the service filled, so row positions here line up with indexes into it.
        final List<String> musics = Globals.baseService.musics;
        List<MusicList> lists = new ArrayList<>();
        for (String path : musics) {
            // 显示文件名，去掉路径与扩展名
            String name = path.substring(path.lastIndexOf("/") + 1);
            // Only the last dot is cut, so "a.b.mp3" shows as "a.b". A name without a dot is kept
            // whole.
            lists.add(new MusicList(name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name));
        }
        ListView listView = (ListView) findViewById(R.id.lv_music);
        listView.setAdapter(new MusicListAdapter(this, lists));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("position", position);
                // The size is read at tap time from the shared path list, not from the displayed
                // copy.
                data.putExtra("size", musics.size());
                setResult(4, data);
                finish();
            }
        });
        findViewById(R.id.id_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
