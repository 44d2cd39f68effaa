/*
 * Shows a grid of square thumbnails for the uploads of the account name held by the YouTube
 * module, and opens a video fragment with the player URL when one is tapped. onCreateView keeps
 * the root view in mView so the request callback can find the grid later. onStart sets the
 * activity title and calls loadUploads, which reads data.items from the feed and builds and
 * appends one image view per item inline.
 */
package rensavio.Fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import rensavio.DataManager.GsonParser;
import rensavio.R;
import rensavio.TapActivity;
import rensavio.TapFragment;
import rensavio.TapMainApplication;
import rensavio.TapModules;
import rensavio.Utils.LogHelper;
import rensavio.module.ModuleYouTube;

public class TapYoutubeVideosFragment extends TapFragment
{
	private View mView;
	/**
	 * Found once, at construction, in the shared module registry; the cast assumes a ModuleYouTube
	 * is stored under that identifier.
	 */
	private final ModuleYouTube moduleYoutube = (ModuleYouTube) TapModules.get().moduleByIdentifier(ModuleYouTube.getIdentifier());

	public TapYoutubeVideosFragment()
	{
		super();
		setTitle(R.string.youtube_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_youtube, container, false);
		return mView;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Read on each start; a title "T" with account "abc" shows as "T: abc".
		final String id = moduleYoutube.youTubeAccountName;

		((TapActivity) getActivity()).setTitle(String.format("%s: %s", this.getTitle(), id));

		// Runs on every start, so the feed is requested again each time the fragment starts, and its
		// answer takes the place of the thumbnails already shown.
		loadUploads(id);

	}

	/**
	 * Requests the first 25 uploads of the account (start-index=1, max-results=25) in the jsonc
	 * format, whose items sit under data.items.
	 */
	private void loadUploads(final String user)
	{
		Ion.with(TapMainApplication.getContextOfApplication())
			.load(String.format("http://gdata.youtube.com/feeds/api/users/%s/uploads?v=2&alt=jsonc&start-index=1&max-results=25", user))
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>()
			{
				@Override
				public void onCompleted(Exception e, JsonObject result)
				{	
					if (e != null)
					{
						// On failure, only a log entry is written; the grid stays as it was.
						LogHelper.wtf(e);
					} else
					{
						JsonObject data = GsonParser.object(result, "data");
						JsonArray items = GsonParser.array(data, "items");

						// When items comes back null, the method returns before the grid is
						// cleared, so earlier thumbnails stay on screen.
						if(items == null)
							return;

						((GridLayout)mView.findViewById(R.id.gridlayout)).removeAllViews();
						for (int i = 0; i < items.size(); i++)
						{
							JsonObject video = items.get(i).getAsJsonObject();


							// Both objects are captured per item: the thumbnail's hqDefault URL
							// feeds the image, and the player's default URL is read only on tap.
							JsonObject thumbnail = GsonParser.object(video, "thumbnail");

							JsonObject player = GsonParser.object(video, "player");

							ImageView imageView = new ImageView(TapMainApplication.getContextOfApplication());
							// Each thumbnail is a quarter of the screen width square, 270 by 270
							// on a 1080 px screen, cropped to fill.
							int	width = TapMainApplication.getContextOfApplication().getResources().getDisplayMetrics().widthPixels;
							Picasso.with(TapMainApplication.getContextOfApplication()).load(GsonParser.string(thumbnail, "hqDefault")).resize(width/4, width/4).centerCrop().into(imageView);

							imageView.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									TapFragment tapFragment = new TapVideoFragment();
									tapFragment.addArgument("_source", GsonParser.string(player, "default"));
									((TapActivity)getActivity()).switchFragment(tapFragment, true);
								}
							});

							((GridLayout)mView.findViewById(R.id.gridlayout)).addView(imageView);
						}
					}
				}
			});
	}
}
