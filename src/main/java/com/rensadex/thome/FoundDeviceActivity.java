/*
 * Shows a fixed list of eight chair models, each row with an image and its name, and opens
 * HintActivity with the tapped row's name. The model named in DeviceFragment.name gets its
 * selected image when the screen starts. A static reference to the live instance is set in
 * onCreate and dropped in onDestroy. Taps closer than one second apart are ignored.
 */
package com.rensadex.thome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensadex.thome.fragments.DeviceFragment;

import java.util.Date;

public class FoundDeviceActivity extends Activity implements View.OnClickListener {
    ImageView backImage;
    RelativeLayout relativeLayout;
    listviewadpter adpter;
    ListView listView;
    private long lastClickTime;
    public static FoundDeviceActivity foundDeviceActivity;

    /**
     * Parallel to imageviewresd and names by index, so the same index is always the same model.
     * The adapter holds this very array object, so the swaps made by selectlistview appear after
     * notifyDataSetChanged.
     */
    int[] imageviewres={
            R.drawable.rt_5860_choose,//5860未选中
            R.drawable.rt_6880_choose,//6880未选中
            R.drawable.rt_7700t_choose,//7700未选中
            R.drawable.rt_7706_choose,//7706未选中
            R.drawable.rt_7708_choose,//7708未选中
            R.drawable.rt_8580_choose,//8580未选中
            R.drawable.rt_8600s_choose,//8600未选中
            R.drawable.rt_8610s_choose,//8610未选中
    };
    int[] imageviewresd={
            R.drawable.rt_5860_select,//5860选中
            R.drawable.rt_6880_select,//6880选中
            R.drawable.rt_7700t_select,//7700选中
            R.drawable.rt_7706_select,//7706选中
            R.drawable.rt_7708_select,//7708选中
            R.drawable.rt_8580_select,//8580选中
            R.drawable.rt_8600s_select,//8600选中
            R.drawable.rt_8610s_select,//8610选中

    };

    String[] names={
      "RT5860",
      "RT6880",
      "RT7700",
      "RT7706",
            "RT7708",
            "RT8580",
            "RT8600S",
            "RT8610S",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.activity_found_device);
        HomeActivity.setWindowStatus(getWindow());
        backImage = (ImageView) findViewById(R.id.back_over);
        relativeLayout = (RelativeLayout) findViewById(R.id.imageview_back);
        listView = (ListView) findViewById(R.id.recyclearview);
        adpter=new listviewadpter(imageviewres,imageviewresd,names);
        listView.setAdapter(adpter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a tap more than 1000 ms after the last accepted one goes through.
                // lastClickTime starts at 0, so the first tap always passes.
                long CurrentTime=new Date().getTime();
                if (CurrentTime-lastClickTime>1000) {
                    lastClickTime=CurrentTime;
                    // Marks the current model again before leaving, so the list is up to date when
                    // the user comes back.
                    selectlistview(DeviceFragment.name);
                    // The static HintActivity reference is cleared before a new HintActivity is
                    // started.
                    if(HintActivity.hintActivity!=null){
                        HintActivity.hintActivity=null;
                    }
                    Intent intent=new Intent(FoundDeviceActivity.this,HintActivity.class);
                    // The row's name comes from the holder that getView filled for this position.
                    HolderView holderView=(HolderView) view.getTag();
                    intent.putExtra("name",holderView.name);
                    startActivity(intent);
                }
            }
        });
        backImage.setOnClickListener(this);
        foundDeviceActivity=this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        selectlistview(DeviceFragment.name);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Swaps in the selected image for every model whose name equals the argument exactly, case
     * included. For example, "RT8600S" matches index 6 and gets rt_8600s_select. A swapped entry
     * is not reverted while this instance lives. A null or empty name leaves the list alone.
     */
    private void selectlistview(String name){
        if(name==null||name==""){
            return;
        }
        for(int i=0;i<imageviewres.length;i++){
            if(name.equals(names[i])){
                imageviewres[i]=imageviewresd[i];
            }
        }
        adpter.notifyDataSetChanged();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        finish();
        // Clears the static reference only if it still points at this instance, so a newer
        // instance set in the meantime is kept.
        if (foundDeviceActivity == this) {
            foundDeviceActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_over:
                finish();
                break;
        }
    }
    class listviewadpter extends BaseAdapter{

        LayoutInflater layoutInflater;
        int[] imageviews_list;
        int[] imageviewsd_list;
        String[] names;
        public listviewadpter(int[] imageviews,int[] imageviewsd,String[] names){

            this.imageviews_list =imageviews;
            this.imageviewsd_list=imageviewsd;
            this.names=names;
            layoutInflater=LayoutInflater.from(FoundDeviceActivity.this);
        }
        @Override
        public int getCount() {
            return imageviews_list.length;
        }

        @Override
        public Object getItem(int i) {
            return imageviews_list[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycles row views: a holder is created only when a row is inflated and is reused
         * through the tag afterwards. Image, name and position are set again on every call so a
         * reused row shows its new position.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HolderView holderView=null;
            if(view==null){
                holderView=new HolderView();
                view=layoutInflater.inflate(R.layout.array_list_item,viewGroup,false);
                holderView.imageView=(ImageView) view.findViewById(R.id.array_list_item_imageview);
                view.setTag(holderView);
            }
            else{
                holderView=(HolderView) view.getTag();
            }
            holderView.imageView.setBackgroundResource(imageviews_list[i]);
            holderView.name=names[i];
            ((TextView) view.findViewById(R.id.array_list_item_name)).setText(names[i]);
            holderView.position=i;
            return view;
        }
    }
    class HolderView{
        ImageView imageView;
        String name;
        int position;
    }
}
