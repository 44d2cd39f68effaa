/*
 * Shows a grid of square thumbnails for the videos of the account name held by the Vimeo module,
 * and opens a video fragment with a video's page URL when its thumbnail is tapped. onCreateView
 * keeps the inflated root in mView, which the network callbacks later use to find the grid, so a
 * request must not finish before onCreateView has run. onStart sets the activity title and calls
 * loadVideos, which clears the grid and hands each video entry to loadVideo. loadVideo builds one
 * image view per entry and appends it to the grid in array order.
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
import rensavio.module.ModuleVimeo;

public class TapVimeoFragment extends TapFragment
{
    private View mView;
    /**
     * Looked up once, when the fragment is constructed, from the shared module registry by the
     * module's identifier; the cast assumes the registry holds a ModuleVimeo under that
     * identifier.
     */
    private final ModuleVimeo moduleVimeo = (ModuleVimeo) TapModules.get().moduleByIdentifier(ModuleVimeo.getIdentifier());

    public TapVimeoFragment()
    {
        super();
        setTitle(R.string.vimeo_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is the same one the YouTube fragment uses; both expect a GridLayout with id
        // gridlayout inside it, which the callbacks look up through mView.
        mView = inflater.inflate(R.layout.fragment_youtube, container, false);
        return mView;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The account name is read from the module at each start, not cached in the fragment; for
        // a title "T" and account "abc" the activity title becomes "T: abc".
        final String id = moduleVimeo.vimeoAccountName;

        ((TapActivity) getActivity()).setTitle(String.format("%s: %s", this.getTitle(), id));

        // onStart runs on every start, not only the first, so the list is requested again each
        // time the fragment starts, and its answer takes the place of the thumbnails already shown.
        loadVideos(id);

    }

    /**
     * Fetches the account's info JSON; the returned object itself is not read, so success only
     * decides whether loadVideos is called with the same id, and a failure is logged with no video
     * request made.
     */
    private void loadUser(final String id)
    {
        Ion.with(TapMainApplication.getContextOfApplication())
                .load(String.format("http://vimeo.com/api/v2/%s/info.json", id))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(Exception e, JsonObject result)
                    {
                        if (e != null)
                        {
                            LogHelper.wtf(e);
                        } else
                        {
                            loadVideos(id);
                        }
                    }
                });
    }

    /**
     * Asks for the account's video list as a JSON array; the callback rebuilds the grid from it.
     */
    private void loadVideos(final String user)
    {
        Ion.with(TapMainApplication.getContextOfApplication())
                .load(String.format("http://vimeo.com/api/v2/%s/videos.json", user))
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>()
                {
                    @Override
                    public void onCompleted(Exception e, JsonArray result)
                    {
                        if (e != null)
                        {
                            // On a failed request, the error is logged and the grid keeps whatever
                            // thumbnails it already had.
                            LogHelper.wtf(e);
                        } else
                        {
                            ((GridLayout)mView.findViewById(R.id.gridlayout)).removeAllViews();
                            // Each element must be a JSON object, since getAsJsonObject throws
                            // IllegalStateException for any other element type.
                            for (int i = 0; i < result.size(); i++)
                            {
                                JsonObject video = result.get(i).getAsJsonObject();
                                loadVideo(video);
                            }
                        }
                    }
                });
    }

    private void loadVideo(final JsonObject video)
    {
        // The view is created on the application context rather than the activity.
        ImageView imageView = new ImageView(TapMainApplication.getContextOfApplication());
        // The thumbnail is a square a quarter of the screen width: on a 1080 px wide screen it is
        // resized to 270 by 270, and centerCrop fills that square by cutting off whatever
        // overflows.
        int	width = TapMainApplication.getContextOfApplication().getResources().getDisplayMetrics().widthPixels;
        Picasso.with(TapMainApplication.getContextOfApplication()).load(GsonParser.string(video, "thumbnail_medium")).resize(width/4, width/4).centerCrop().into(imageView);

        // The listener captures the video object, so the URL is read from it only when the
        // thumbnail is tapped.
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TapFragment tapFragment = new TapVideoFragment();
                // The video fragment receives the video's page URL under the "_source" argument.
                tapFragment.addArgument("_source", GsonParser.string(video, "url"));
                ((TapActivity)getActivity()).switchFragment(tapFragment, true);
            }
        });


        ((GridLayout)mView.findViewById(R.id.gridlayout)).addView(imageView);
    }
}
