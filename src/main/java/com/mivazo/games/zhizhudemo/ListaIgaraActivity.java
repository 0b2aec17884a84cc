/*
 * Shows the list of past games read from the app-private file istorija.txt, which has one line per
 * game with fields separated by "×": a completion flag, a name and a timestamp. The lines are
 * reversed, so the last line of the file appears first in the list, and each line becomes a
 * GameEntry displayed by HistoryAdapter. Tapping a row maps its position back to the line's index
 * in the file and starts GameModeActivity with a GameSnapshot. A banner ad sized to the screen
 * width sits above the list and spins into view when it loads, unless the activity is paused.
 */
package com.mivazo.games.zhizhudemo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class ListaIgaraActivity extends FragmentActivity {

    /**
     * Static so the static nested adapter can use it. It is assigned in onCreate before
     * populateList fills the adapter.
     */
    static Typeface boldTypeface;

    SharedPreferences prefs;
    Context appContext;
    ListView listView;
    HistoryAdapter adapter;
    ArrayList historyItems;

    /**
     * Set in onPause and cleared in onResume. Banner loads that arrive while paused skip the
     * entrance animation.
     */
    private boolean paused = false;

    final ListaIgaraActivity self = this;

    /**
     * The adaptive banner API takes a width in dp, so the pixel width is divided by density. For
     * example, 1080 px at density 2.625 gives 411 dp after truncation.
     */
    private AdSize buildAdSize() {
        DisplayMetrics displayMetrics =
                this.getResources().getDisplayMetrics();
        int adWidth =
                (int)((float) displayMetrics.widthPixels /
                        displayMetrics.density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }

    /**
     * A missing file or any read error is swallowed. The list is then returned with whatever lines
     * were read so far, which may be none.
     */
    public ArrayList readHistory() {
        ArrayList lines = new ArrayList();

        try {
            InputStreamReader reader =
                    new InputStreamReader(this.appContext.openFileInput("istorija.txt"));
            BufferedReader bufferedReader = new BufferedReader(reader);

            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }

                lines.add(line);
            }
            bufferedReader.close();
        } catch (Exception e) {
        }

        return lines;
    }

    private void populateList() {
        historyItems = readHistory();
        // Reverses in place, so historyItems indexes line up with adapter positions. The click
        // handler relies on this to fetch the tapped line.
        Collections.reverse(historyItems);

        String data;
        for (int i = 0; i < historyItems.size(); i++) {
            data = (String) historyItems.get(i);
            // Each line needs at least three "×"-separated fields, otherwise index 1 or 2 throws.
            // parseBoolean gives true only for "true", ignoring case. For example, "true×Game
            // 3×12:30" becomes completed true, name "Game 3", timestamp "12:30".
            adapter.add(
                    new GameEntry(
                            Boolean.parseBoolean(data.split("×")[0]),
                            data.split("×")[1],
                            data.split("×")[2]
                    )
            );
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Despite the parameter name, the value is a rotation angle in degrees about the Z axis.
     * OvershootInterpolator with tension 1.85 rotates past the target and then settles back on it.
     */
    private void slideInOvershoot(View view, float translation, int duration) {
        view.bringToFront();

        ViewCompat.animate(view)
            .rotation(translation)
            .setInterpolator(new OvershootInterpolator(1.85f))
            .setDuration(duration)
            .withLayer()
                .start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);

        setContentView(R.layout.gameList);

        final LinearLayout container = (LinearLayout) findViewById(R.id.adContainer);

        BaseAdView adView = new AdView(this.getApplicationContext());
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        container.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdSize(buildAdSize());
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Skips the spin if the ad loads while the activity is in the background.
                if (ListaIgaraActivity.this.paused) {
                    return;
                }

                // Clears any tilt about the X axis so only the Z-axis spin is visible.
                container.setRotationX(0.0f);
                ListaIgaraActivity.this.slideInOvershoot(container, 360.0f, 2000);
            }
        });

        appContext = getApplicationContext();
        listView = (ListView) findViewById(R.id.historyList);
        adapter = new HistoryAdapter(appContext, new ArrayList());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);

                GameSnapshot gameSnapshot = new GameSnapshot();
                // Maps the reversed list position back to the line's index in file order. For
                // example, with 5 items, position 0 gives replayIndex 4.
                gameSnapshot.replayIndex = historyItems.size() - position - 1;

                String item = (String) historyItems.get(position);
                // Reads the first field, the same one that supplies GameEntry.completed.
                gameSnapshot.playsBlack = Boolean.parseBoolean(item.split("×")[0]);

                Intent gameModeActivity = new Intent(self, GameModeActivity.class);
                gameModeActivity.putExtra("com.mivazo.igre", gameSnapshot);
                startActivity(gameModeActivity);
                MainActivity.soundManager.fadeOutMusic();
            }
        });

        Typeface typeface = ResourcesCompat.getFont(this, R.font.heading);
        Typeface typeface2 = ResourcesCompat.getFont(this, R.font.bold);
        boldTypeface = ResourcesCompat.getFont(this, R.font.bold);

        ((TextView) findViewById(R.id.historyHeading)).setTypeface(typeface);
        ((TextView) findViewById(R.id.historySubheading)).setTypeface(typeface2);

        populateList();
        MainActivity.soundManager.playSound(SoundManager.SoundEffect.POCETNA_MELODIJA);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not auto-repeats, plays the click sound, returns RESULT_OK to
        // the caller and closes the list.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            MainActivity.soundManager.playSound(SoundManager.SoundEffect.KLIK);
            setResult(RESULT_OK);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        this.paused = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        this.paused = true;
        super.onPause();
    }

    private static class GameEntry {
        public String gameName;
        public String timestamp;
        public boolean completed;

        public GameEntry(boolean completed, String gameName, String timestamp) {
            this.completed = completed;
            this.gameName = gameName;
            this.timestamp = timestamp;
        }
    }

    /**
     * Binds GameEntry objects to rows of the gameListItem layout. The same list object is passed
     * to ArrayAdapter and also kept as items.
     */
    private static class HistoryAdapter extends ArrayAdapter {
        private final Context context;
        ArrayList items;

        HistoryAdapter(Context context, ArrayList items) {
            super(context, R.layout.gameListItem, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public void clear() {
            super.clear();
            items.clear();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convertView_ = convertView;
            GameEntry entry = (GameEntry) getItem(position);
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is supplied. Its three child views and
            // typefaces are set once and cached in a ViewHolder stored as the view's tag. Recycled
            // rows skip the lookups and are only rebound below.
            if (convertView_ == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater =
                        (LayoutInflater)this.context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView_ =
                        inflater.inflate(R.layout.gameListItem, parent, false);
                viewHolder.setIcon(
                        (ImageView) convertView_.findViewById(R.id.historyIcon)
                );
                viewHolder.setTitle(
                        (TextView) convertView_.findViewById(R.id.historyTitle)
                );
                viewHolder.getTitle().setTypeface(ListaIgaraActivity.boldTypeface);
                viewHolder.setSubtitle(
                        (TextView) convertView_.findViewById(R.id.historySubtitle)
                );
                viewHolder.getSubtitle().setTypeface(ListaIgaraActivity.boldTypeface);
                convertView_.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView_.getTag();
            }

            // The icon, title and subtitle are rebound on every call, so a recycled row never
            // shows the previous entry's values.
            viewHolder.getIcon().setImageResource(entry.completed ? R.drawable.gameCompleted : R.drawable.gameNotCompleted);
            viewHolder.getTitle().setText(entry.gameName);
            viewHolder.getSubtitle().setText(entry.timestamp);

            return convertView_;
        }

        /**
         * Holds the child views of one row so getView avoids repeated findViewById calls.
         */
        private static class ViewHolder {
            private ImageView icon;
            private TextView title;
            private TextView subtitle;

            private ViewHolder() {
            }

            private ImageView getIcon() {
                return this.icon;
            }

            private void setIcon(ImageView icon) {
                this.icon = icon;
            }

            private TextView getTitle() {
                return this.title;
            }

            private void setTitle(TextView title) {
                this.title = title;
            }

            private TextView getSubtitle() {
                return this.subtitle;
            }

            private void setSubtitle(TextView subtitle) {
                this.subtitle = subtitle;
            }
        }
    }
}
