/*
 * Builds the "metro" main menu: one square coloured tile per module without menu, added to the
 * layout's grid in list order. Each tile shows the module title, a drawable found from the image
 * name at one third of the screen width, and the module's metroButtonColor as background. Tapping
 * a tile starts ModuleActivity with the module identifier as the "module" extra.
 */
package rensavio.Menus.metro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import rensavio.R;
import rensavio.TapActivity;
import rensavio.TapMainApplication;
import rensavio.TapModule;
import rensavio.TapModules;

public class MenuMetroActivity extends TapActivity
{
	@SuppressLint("InflateParams") @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_menu_metro);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_menu_metro_custom_actionbar);

		for (int i = 0; i < TapModules.get().modulesWithoutMenu().size(); i++)
		{
			final TapModule module = TapModules.get().modulesWithoutMenu().get(i);
			String title = module.title;
			String imageName = module.imageName;
			// metroButtonColor is applied as a packed colour int by setBackgroundColor below.
			int color = module.metroButtonColor;

			LayoutInflater inflater = LayoutInflater.from(TapMainApplication.getContextOfApplication());
			View v = inflater.inflate(R.layout.generic_menu_metro_item, null, false);

			TextView tv = ((TextView) v.findViewById(R.id.title));
			tv.setText(title);

			int width = TapMainApplication.getContextOfApplication().getResources().getDisplayMetrics().widthPixels;
			// Title width, image size and tile size all use one third of the screen width, e.g.
			// 1080 px gives 360 px, so text wraps within the tile.
			tv.setWidth(width / 3);

			ImageView imageView = ((ImageView) v.findViewById(R.id.image));

			Context context = imageView.getContext();
			// As in the list menu, "Icon.png" maps to drawable "icon"; a result of 0 means no such
			// drawable and no image is loaded.
			int id = context.getResources().getIdentifier(imageName.replace(".png", "").toLowerCase(), "drawable", context.getPackageName());
			if (id != 0)
			{
				Picasso.with(TapMainApplication.getContextOfApplication())
						.load(id)
						.resize(width / 3, width / 3)
						.centerCrop()
						.into(imageView);
			}

			// Background
			v.setBackgroundColor(color);
			v.setLayoutParams(new LinearLayout.LayoutParams(width / 3, width / 3));

			v.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The identifier put under "module" is the key ModuleActivity looks up when it
					// starts.
					Intent intent = new Intent(TapMainApplication.getContextOfApplication(), ModuleActivity.class);

					Bundle b = new Bundle();
					b.putString("module", module.identifier);
					intent.putExtras(b);

					startActivity(intent);
				}
			});

			GridLayout gridLayout = (GridLayout) findViewById(R.id.gridlayout);

			gridLayout.addView(v);
		}
	}

}
