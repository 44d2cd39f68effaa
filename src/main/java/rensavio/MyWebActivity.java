/*
 * Shows a web page in a screen whose title and address come from the launching intent's "title"
 * and "url" extras. The page is loaded in onResume, so it is requested again each time the screen
 * comes back to the foreground. The back key walks the page history before leaving the screen, and
 * the toolbar home button closes it.
 */
package rensavio;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import rensavio.Store.Parse.MyWebView;

public class MyWebActivity extends TapActivity
{
    private MyWebView mMyWebView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_browser);

        setTitle(getIntent().getStringExtra("title"));

        mMyWebView = (MyWebView)findViewById(R.id.mywebview);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mMyWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        boolean toReturn = false;

        if (id == android.R.id.home)
        {
            finish();

            toReturn = true;
        }
        else
            toReturn = super.onOptionsItemSelected(item);

        return toReturn;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean toReturn = false;

        // Back only leaves the screen once the web view has no earlier page to return to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mMyWebView.canGoBack())
        {
            mMyWebView.goBack();

            toReturn = true;
        }
        else
            toReturn = super.onKeyDown(keyCode, event);

        return toReturn;
    }
}
