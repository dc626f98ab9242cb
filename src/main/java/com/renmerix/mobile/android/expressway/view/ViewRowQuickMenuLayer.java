/*
 * Builds one checkbox row of a quick-menu layer list, tied to a key, and reports each toggle as
 * onLayerSelected(key, newState). A tap on the checkbox itself or anywhere else on the row toggles
 * it and reports once. The listener therefore always gets the state the box now shows. The row's
 * width is taken from a background bitmap's pixel width.
 */
package com.renmerix.mobile.android.expressway.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmerix.mobile.android.expressway.R;

public class ViewRowQuickMenuLayer extends RelativeLayout
{
	public interface OnLayerSelectedListener
	{
		public void onLayerSelected(String key, boolean value);
	}

	private View v = null;
	private LayoutInflater vi = null;

	private Context context;

	private String title;
	private String key;
	private boolean checked;

	private OnLayerSelectedListener listener;

	private TextView row_quickmenu_layer_title;

	private CheckBox row_quickmenu_layer_checkbox;

	private Bitmap bmp;

	public ViewRowQuickMenuLayer(Context context, String title, boolean checked, String key, OnLayerSelectedListener listener)
	{
		super(context);

		this.context = context;
		this.key = key;
		this.title = title;
		this.checked = checked;
		this.listener = listener;

		// Decoded only to read its width, which becomes the row's fixed layout width while the
		// height wraps content.
		bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.wrapper_quickmenu_optional_bg);

		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.row_quickmenu_layer, null);

		setLayoutParams(new RelativeLayout.LayoutParams(bmp.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT));

		init();
	}

	private void init()
	{
		row_quickmenu_layer_title = (TextView) v.findViewById(R.id.row_quickmenu_layer_title);
		row_quickmenu_layer_checkbox = (CheckBox) v.findViewById(R.id.row_quickmenu_layer_checkbox);

		row_quickmenu_layer_title.setText(title);
		row_quickmenu_layer_checkbox.setChecked(checked);

		row_quickmenu_layer_checkbox.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The box has already flipped by the time onClick runs, so isChecked gives the new
				// state.
				if (listener != null)
					listener.onLayerSelected(key, ((CheckBox) v).isChecked());
			}
		});

		v.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Row taps flip the box in code; setChecked does not trigger the box's click
				// listener, so the report is made here exactly once.
				if (row_quickmenu_layer_checkbox.isChecked())
				{
					row_quickmenu_layer_checkbox.setChecked(false);
					if (listener != null)
						listener.onLayerSelected(key, false);
				} else
				{
					row_quickmenu_layer_checkbox.setChecked(true);
					if (listener != null)
						listener.onLayerSelected(key, true);
				}
			}
		});

		addView(v);
	}

	/**
	 * Only the label changes; the key and checked state stay as they were.
	 */
	public void setMenuText(String title)
	{
		this.title = title;
		row_quickmenu_layer_title.setText(title);
	}
}
