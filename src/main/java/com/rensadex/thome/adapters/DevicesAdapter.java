/*
 * Shows a list of device name strings as rows, each with the name as text and a picture chosen by
 * exact name match. Row views are reused through a Holder kept in each view's tag. A null list
 * shows as zero rows.
 */
package com.rensadex.thome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensadex.thome.R;

import java.util.List;

public class DevicesAdapter extends BaseAdapter {

	private List<String> devices;
	private Context context;

	/**
	 * The list is held by reference, not copied, so changes made to it later appear only once the
	 * host asks the adapter to refresh.
	 */
	public DevicesAdapter(List<String> devices, Context context) {
		this.devices = devices;
		this.context = context;
	}

	@Override
	public int getCount() {
		return devices == null ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices == null ? null : devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so a row's id changes whenever items ahead of it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		// Inflating and the findViewById lookups happen only for a new row view. A recycled view
		// brings its Holder back through the tag.
		if (convertView == null) {
			holder = new Holder();

			// Inflating with a null parent means layout attributes on the root of the row XML are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.show_devices, null);
			convertView.setBackgroundResource(R.drawable.list_selector);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			holder.view = convertView.findViewById(R.id.device_image);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (devices != null && holder.deviceName != null)
		{
			String name = devices.get(position);
			holder.deviceName.setText(name);
			// Matching is exact and case-sensitive; any other name gets no background.
			if(name.equals("RT7700T")){
				holder.view.setBackgroundResource(R.drawable.rt7700t);
			}else if(name.equals("RT8610S")){
				holder.view.setBackgroundResource(R.drawable.rt8610s);
			}else if(name.equals("RT8600S")){
				holder.view.setBackgroundResource(R.drawable.rt8600s);
			}else if(name.equals("RT7706")){
				holder.view.setBackgroundResource(R.drawable.rt7706);
			}else if(name.equals("RT7708")){
				holder.view.setBackgroundResource(R.drawable.rt7708);
			}else if(name.equals("RT5860")){
				holder.view.setBackgroundResource(R.drawable.rt5860);
			}else if(name.equals("RT8580")){
				holder.view.setBackgroundResource(R.drawable.rt8580);
			}else{
				// Clearing the picture matters for recycled rows: without it, an unknown name
				// would keep the previous device's picture.
				holder.view.setBackgroundResource(0);
			}
		}
		return convertView;
	}

	class Holder {
		TextView deviceName;
		View view;
	}

}
