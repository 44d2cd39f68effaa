/*
 * Builds a home screen of menu buttons from settings stored as plist dictionaries, all inside
 * onCreate. The first module in the registry is taken as the menu module: its settings give
 * window, action bar and button colours, grid rows and columns, margins and on/off flags. Then
 * each module returned by modulesWithoutMenu gets a tile with an optional title, an icon from the
 * bundled drawables and an optional background colour. Tapping a tile starts ModuleActivity with
 * that module's identifier.
 */
package rensavio.Menus.buttons;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import rensavio.Utils.DeviceSizeHelper;
import rensavio.Utils.NSDictionaryHelper;
import rensavio.module.ModuleMenu;

public class MenuButtonsActivity extends TapActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_menu_buttons);
		
		// Index 0 of the registry must be the menu module, since it is cast to ModuleMenu just
		// below.
		final TapModule moduleMenu = TapModules.get().modules().get(0);
		NSDictionary menuSettings = ((ModuleMenu)moduleMenu).menuButtonsSettings;
		NSDictionary menuButtonsSettings = NSDictionaryHelper.getNSDictionaryForKey(menuSettings, "ButtonsSettings");

		String backgroundColor = NSDictionaryHelper.getStringForKey(menuSettings, "BackgroundColor");
		// Colours are stored as hex without the leading "#", so "FF0000" becomes "#FF0000" for
		// Color.parseColor; an empty value leaves the default background.
		if(!backgroundColor.isEmpty())
		{
			this.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#"+backgroundColor));
		}


		// Only the custom view is shown in the action bar, so the layout below supplies the title
		// text.
		this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getSupportActionBar().setCustomView(R.layout.activity_menu_metro_custom_actionbar);
		
		String title = NSDictionaryHelper.getStringForKey(menuButtonsSettings, "Title");
		
		final TextView actionBarTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
		actionBarTitle.setText(moduleMenu.title);

		String titleColor = NSDictionaryHelper.getStringForKey(TapProject.get().theme, "NavigationBarTextColor");
		if(!titleColor.isEmpty())
		{
			actionBarTitle.setTextColor(Color.parseColor("#"+titleColor));
		}

		String titleBackgroundColor = NSDictionaryHelper.getStringForKey(TapProject.get().theme, "NavigationBarColor");
		if(!titleBackgroundColor.isEmpty())
		{
			this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#"+titleBackgroundColor)));
		}


		// Unlike the colours above, these three are not checked for emptiness, so the keys must
		// hold valid hex; Color.parseColor throws IllegalArgumentException otherwise.
		final int bgColor = Color.parseColor("#"+NSDictionaryHelper.getStringForKey(menuButtonsSettings, "BGColor"));
		final int buttonColor = Color.parseColor("#"+NSDictionaryHelper.getStringForKey(menuButtonsSettings, "ButtonColor"));
		final int textColor = Color.parseColor("#"+NSDictionaryHelper.getStringForKey(menuButtonsSettings, "TextColor"));
		String buttonImageName = NSDictionaryHelper.getStringForKey(menuButtonsSettings, "ButtonImageName");
		// These flags count as on only when they equal 1; any other value, including a missing one
		// read as another number, turns the feature off.
		final int enableCustomizeButtons = NSDictionaryHelper.getIntForKey(menuButtonsSettings, "EnableCustomizeButton");
		final int enableButtonColor = NSDictionaryHelper.getIntForKey(menuButtonsSettings, "EnableButtonColor");
		final int enableButtonText = NSDictionaryHelper.getIntForKey(menuButtonsSettings, "EnableButtonText");
		int buttonsType = NSDictionaryHelper.getIntForKey(menuButtonsSettings, "ButtonsType");
		int verticalAlignment = NSDictionaryHelper.getIntForKey(menuButtonsSettings, "VerticalAlignment");
		int buttonsOrder = NSDictionaryHelper.getIntForKey(menuButtonsSettings, "ButtonsOrder");
		int menuMarginTopBottom = NSDictionaryHelper.getIntForKey(menuButtonsSettings, "MenuMarginTopBottom");
		int menuMarginLeftRight = NSDictionaryHelper.getIntForKey(menuButtonsSettings, "MenuMarginLeftRight");
		int buttonRows = NSDictionaryHelper.getIntForKey(menuButtonsSettings, "ButtonRows");
		int buttonColumns = NSDictionaryHelper.getIntForKey(menuButtonsSettings, "ButtonColumns");
		int buttonMargin = NSDictionaryHelper.getIntForKey(menuButtonsSettings, "ButtonMargin");

		// The raw margin values pass through DeviceSizeHelper before being used as pixel margins
		// on the grid and tiles.
		buttonMargin = (int)DeviceSizeHelper.convertDpToPixel(DeviceSizeHelper.getDpMDPI(buttonMargin));
		menuMarginTopBottom = (int)DeviceSizeHelper.convertDpToPixel(DeviceSizeHelper.getDpMDPI(menuMarginTopBottom));
		menuMarginLeftRight = (int)DeviceSizeHelper.convertDpToPixel(DeviceSizeHelper.getDpMDPI(menuMarginLeftRight));

		// Screen width in pixels drives every size below: icons and title width take a fifth of
		// it, tiles a column's share.
		int	width = TapMainApplication.getContextOfApplication().getResources().getDisplayMetrics().widthPixels;
		((GridLayout)findViewById(R.id.gridlayout)).setColumnCount(buttonColumns);
		((GridLayout)findViewById(R.id.gridlayout)).setRowCount(buttonRows);

		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollview);


		// A value of 1 pins the scroll view to the bottom of its parent; the cast requires that
		// parent to be a RelativeLayout.
		if(verticalAlignment == 1)
		{
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) scrollView.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			scrollView.setLayoutParams(params);
		}


		// The grid sits inside a ScrollView, which is a FrameLayout, hence FrameLayout parameters
		// for the outer menu margins.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(menuMarginLeftRight, menuMarginTopBottom, menuMarginLeftRight, menuMarginTopBottom);
		findViewById(R.id.gridlayout).setLayoutParams(lp);

		// The module list is fetched again on each pass, both for the bound and for the element.
		for(int i = 0; i < TapModules.get().modulesWithoutMenu().size(); i++)
		{
			final TapModule module = TapModules.get().modulesWithoutMenu().get(i);
			LayoutInflater inflater = LayoutInflater.from(TapMainApplication.getContextOfApplication());
			// Inflated without a parent, so the tile gets its size and margins from the
			// LayoutParams set further down.
			View v = inflater.inflate(R.layout.generic_menu_metro_item, null, false);

			final TextView tv = (TextView)v.findViewById(R.id.title);

			// With button text off, the title is removed from layout entirely rather than left as
			// blank space.
			if(enableButtonText == 1)
			{
				tv.setText(module.title);
				tv.setTextColor(textColor);
				tv.setWidth(width/5);
			}
			else
			{
				tv.setVisibility(View.GONE);
			}



			ImageView imageView = (ImageView)v.findViewById(R.id.image);
			Context c = imageView.getContext();

			// Module icons are bundled as drawables named after the image file without extension
			int resId = c.getResources().getIdentifier(module.imageName.replace(".png", "").toLowerCase(), "drawable", c.getPackageName());
			// The icon is a square a fifth of the screen width, 216 by 216 on a 1080 px screen.
			imageView.getLayoutParams().height = width/5;
			imageView.getLayoutParams().width = width/5;
			
			// getIdentifier returns 0 when no drawable matches, and the icon is then left empty.
			if(resId != 0)
			{
				Picasso.with(TapMainApplication.getContextOfApplication()).load(resId).resize(width/5, width/5).centerCrop().into(imageView);
			}


			// Each tile takes width/columns minus both margins, so with its margins it fills one
			// column exactly: 1080 px, 3 columns and a 10 px margin give a 340 px tile plus 10 px
			// on each side, 360 in all. ButtonColumns must not be 0, or the division throws
			// ArithmeticException.
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width/buttonColumns - buttonMargin*2, width/buttonColumns - buttonMargin*2);
			layoutParam.setMargins(buttonMargin, buttonMargin, buttonMargin,buttonMargin);
			v.setLayoutParams(layoutParam);
			
			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// ModuleActivity gets the module's identifier under the "module" key and
					// nothing else.
					Intent intent = new Intent(TapMainApplication.getContextOfApplication(), ModuleActivity.class);
					Bundle b = new Bundle();
					b.putString("module", module.identifier);
					intent.putExtras(b);
					startActivity(intent);
				}
			});

			// With button colour on, each module's own metroButtonColor is used when customizing
			// is also on, else the shared ButtonColor; with it off, the tile keeps its layout's
			// background.
			if(enableButtonColor == 1)
			{
				if(enableCustomizeButtons == 1)
				{
					v.setBackgroundColor(module.metroButtonColor);
				}
				else
				{
					v.setBackgroundColor(buttonColor);
				}
			}

			((GridLayout)findViewById(R.id.gridlayout)).addView(v);
		}
	}
}
