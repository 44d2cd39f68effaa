/*
 * Builds a grid of thumbnails for a Dailymotion account's most recent public videos through a
 * chain of asynchronous Ion requests. onStart puts the account name in the title and calls
 * loadUser, which resolves the account to its id. loadVideos then fetches up to 25 video ids and
 * clears the grid, and loadVideo fetches each video's details and appends a clickable thumbnail.
 * Tapping a thumbnail switches to the video fragment with the video's URL as its source. Each step
 * logs and stops on a network failure or on a response carrying an error field.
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
import rensavio.module.ModuleDailymotion;

/**
 * Dailymotion fragment
 */
public class TapDailymotionFragment extends TapFragment {
    /**
     * Looked up at construction, so the Dailymotion module must be registered before this fragment
     * is created.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final ModuleDailymotion moduleDailymotion = (ModuleDailymotion)TapModules.get().moduleByIdentifier(ModuleDailymotion.getIdentifier());

    /**
     * Kept as a field so the asynchronous callbacks can reach the grid after onCreateView has
     * returned.
     */
    private View mView;

    public TapDailymotionFragment() {
        setTitle(R.string.dailymotion_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_youtube, container, false);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Dailymotion: set title with user account name
        String accountName = moduleDailymotion.dailymotionAccountName;
        getActivity().setTitle(String.format("%s: %s", getTitle(), accountName));

        // Each start sends the requests again; the grid is emptied when the new video list arrives,
        // and loadVideo appends to it.
        loadUser(accountName);
    }

    private void loadUser(String user) {
        // The account name goes into the path. Only the id field of the response is used, as input
        // to loadVideos.
        final String query = String.format("https://api.dailymotion.com/user/%s", user);
        Ion.with(TapMainApplication.getContextOfApplication())
                .load(query)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A transport failure is logged and an API response with an error field is
                        // warned about. In both cases the chain stops here and the grid is left
                        // unchanged.
                        if (e != null) {
                            LogHelper.wtf(e);
                        } else if (GsonParser.has(result, "error")) {
                            LogHelper.warning("Error loading user");
                        } else {
                            loadVideos(GsonParser.string(result, "id"));
                        }
                    }
                });
    }

    private void loadVideos(String id) {
        // Asks only for public videos, newest first, capped at 25, so one load adds at most 25
        // thumbnails.
        final String query = String.format("https://api.dailymotion.com/user/%s/videos?private=0&sort=recent&limit=25", id);
        Ion.with(TapMainApplication.getContextOfApplication())
                .load(query)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                        } else if (GsonParser.has(result, "error")) {
                            LogHelper.warning("Error loading vieos");
                        } else {
                            JsonArray list = GsonParser.array(result, "list");
                            ((GridLayout) mView.findViewById(R.id.gridlayout)).removeAllViews();
                            // Each id starts its own request, and thumbnails are appended as their
                            // responses complete. Their grid order therefore follows response
                            // arrival, not list order.
                            for (int i = 0; i < list.size(); i++) {
                                JsonObject item = list.get(i).getAsJsonObject();
                                String videoID = GsonParser.string(item, "id");
                                loadVideo(videoID);
                            }
                        }
                    }
                });
    }

    private void loadVideo(String id) {
        // thumbnail_url fills the grid and url is the media the video screen plays.
        final String query = String.format("https://api.dailymotion.com/video/%s?fields=title,url,thumbnail_url", id);
        Ion.with(TapMainApplication.getContextOfApplication())
                .load(query)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                        } else if (GsonParser.has(result, "error")) {
                            LogHelper.warning("Error loading a video");
                        } else {
                            ImageView imageView = new ImageView(TapMainApplication.getContextOfApplication());
                            // Each thumbnail is a square a quarter of the screen width, cropped
                            // from the center. For example, a 1080-pixel-wide display gives 270 by
                            // 270 pixels.
                            int width = TapMainApplication.getContextOfApplication().getResources().getDisplayMetrics().widthPixels;
                            Picasso.with(TapMainApplication.getContextOfApplication())
                                    .load(GsonParser.string(result, "thumbnail_url"))
                                    .resize(width / 4, width / 4)
                                    .centerCrop()
                                    .into(imageView);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    TapFragment tapFragment = new TapVideoFragment();
                                    // The url field from this same video response is passed as the
                                    // _source argument of the new video fragment.
                                    tapFragment.addArgument("_source", GsonParser.string(result, "url"));
                                    ((TapActivity) getActivity()).switchFragment(tapFragment, true);
                                }
                            });
                            GridLayout gridLayout = (GridLayout) mView.findViewById(R.id.gridlayout);
                            gridLayout.addView(imageView);
                        }
                    }
                });
    }
}
