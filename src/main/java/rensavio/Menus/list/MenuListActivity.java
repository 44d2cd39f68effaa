/*
 * Builds the list-style main menu from the first module's list settings. It takes that first
 * module as a ModuleMenu, applies the background colour from its settings and the action bar
 * colours from the project theme, then fills the grid with one tile per module without menu. Each
 * tile shows the module title and a drawable found by image name, and tapping it starts
 * ModuleActivity with the module identifier as the "module" extra.
 */
package rensavio.Menus.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.squareup.picasso.Picasso;

import rensavio.Menus.metro.ModuleActivity;
import rensavio.R;
import rensavio.TapActivity;
import rensavio.TapMainApplication;
import rensavio.TapModule;
import rensavio.TapModules;
import rensavio.TapProject;
import rensavio.Utils.NSDictionaryHelper;
import rensavio.module.ModuleMenu;

/**
 * See {@link ModuleMenu}
 */
public class MenuListActivity extends TapActivity
{
	@SuppressLint("InflateParams") @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_menu_list);

		// Population
		TapModule moduleMenu = TapModules.get().modules().get(0);
		// The cast requires the first module to be a ModuleMenu; any other type throws
		// ClassCastException here.
		ModuleMenu moduleMenuMenu = (ModuleMenu) moduleMenu;
		NSDictionary menuSettings = moduleMenuMenu.menuListSettings;

		NSDictionaryHelper.getNSDictionaryForKey(menuSettings, "ButtonsSettings");

		// Background colour
		String background = NSDictionaryHelper.getStringForKey(menuSettings, "BackgroundColor");
		// Colours are stored as hex without the leading '#', so it is prepended before parsing,
		// e.g. "FF0000" becomes "#FF0000"; an empty value keeps the layout's default.
		if (!background.isEmpty())
		{
			getWindow().getDecorView().setBackgroundColor(Color.parseColor("#" + background));
		}

		// Setting only DISPLAY_SHOW_CUSTOM hides the standard title, so the custom view's title
		// TextView is the one shown and coloured below.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_menu_metro_custom_actionbar);
		TextView actionBarTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
		actionBarTitle.setText(moduleMenu.title);

		// Text color
		String textColor = NSDictionaryHelper.getStringForKey(TapProject.get().theme, "NavigationBarTextColor");
		if (!textColor.isEmpty())
		{
			actionBarTitle.setTextColor(Color.parseColor("#" + textColor));
		}

		// Actionbar background color
		String navBarColor = NSDictionaryHelper.getStringForKey(TapProject.get().theme, "NavigationBarColor");
		if (!navBarColor.isEmpty())
		{
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + navBarColor)));
		}

		// Tiles are appended in the order of modulesWithoutMenu, so the grid order follows that
		// list.
		for (int i = 0; i < TapModules.get().modulesWithoutMenu().size(); i++)
		{
			final TapModule module = TapModules.get().modulesWithoutMenu().get(i);
			String title = module.title;
			String imageName = module.imageName;

			LayoutInflater inflater = LayoutInflater.from(TapMainApplication.getContextOfApplication());
			View v = inflater.inflate(R.layout.generic_menu_list_item, null, false);

			TextView tv = ((TextView) v.findViewById(R.id.title));
			tv.setText(title);

			// Thumbnails are one sixth of the screen width, e.g. a 1080 px wide screen gives 180 x
			// 180 images.
			int width = TapMainApplication.getContextOfApplication().getResources().getDisplayMetrics().widthPixels;
			tv.setTextColor(Color.WHITE);

			ImageView imageView = ((ImageView) v.findViewById(R.id.image));
			Context context = imageView.getContext();
			// The image name becomes a drawable resource name by dropping ".png" and lowercasing,
			// e.g. "Home.png" becomes "home". getIdentifier returns 0 when no drawable matches,
			// and then the image view keeps whatever the item layout gives it.
			int id = context.getResources().getIdentifier(imageName.replace(".png", "").toLowerCase(), "drawable", context.getPackageName());
			if (id != 0)
			{
				Picasso.with(TapMainApplication.getContextOfApplication())
						.load(id)
						.resize(width / 6, width / 6)
						.centerCrop()
						.into(imageView);
			}

			v.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The listener captures the final module, so each tile opens its own module;
					// ModuleActivity reads the identifier back under the same "module" key.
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
