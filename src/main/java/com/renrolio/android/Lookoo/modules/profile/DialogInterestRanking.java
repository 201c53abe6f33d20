/*
 * Activity shown as a window where the user picks an importance ranking from 0 to 5 for one
 * interest with a rating bar. It is started with an interest id and an optional current ranking,
 * and both are restored from saved state after recreation. Each rating change is snapped to a
 * whole number with a matching label, and OK returns the interest id and ranking as result extras
 * with RESULT_OK.
 */
package com.renrolio.android.Lookoo.modules.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrolio.android.Lookoo.R;

/**
 * Window for selecting the ranking of an interest.
 */
public class DialogInterestRanking extends FragmentActivity {

    /**
     * Sends the interest id and the last applied ranking back to the caller and closes the window.
     */
    class OkClickListener implements View.OnClickListener {
        private OkClickListener() {
        }

        @Override
        public void onClick(View v) {
            Intent response = createResultIntent(interestId, ranking);
            setResult(RESULT_OK, response);
            finish();
        }
    }

    /**
     * The rating is read from the bar rather than from the value argument, and the flag telling
     * whether the user made the change is ignored.
     */
    class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
        private RatingChangeListener() {
        }

        @Override
        public void onRatingChanged(RatingBar bar, float value, boolean userForced) {
            applyRating(bar.getRating());
        }
    }

    private final OkClickListener okListener = new OkClickListener();
    private final RatingChangeListener ratingListener = new RatingChangeListener();

    private String interestId;
    /**
     * Selected favorite ranking, [0..5], or -1 if none is given.
     */
    private int ranking = -1;

    private TextView rankingLabel = null;
    private RatingBar ratingBar = null;
    private Button okButton = null;
    private Button cancelButton = null;


    /**
     * Rounds the rating up to the next whole step and picks the matching label: 2.5 gives 3, 0.2
     * gives 1, and 0 or the -1 default gives 0 with an empty label; values above 5 match no branch
     * and also leave 0 with empty text. The bar, label and stored ranking are only updated once
     * the label view has been found, so calls before that change nothing.
     */
    private void applyRating(float rating) {
        String text = "";
        int normalized = 0;

        if (rating <= 0.0f) { text = ""; normalized = 0; }
        else if (rating <= 1.0f) { text = "Ein bischen wichtig."; normalized = 1; }
        else if (rating <= 2.0f) { text = "Etwas wichtig."; normalized = 2; }
        else if (rating <= 3.0f) { text = "Wichtig."; normalized = 3; }
        else if (rating <= 4.0f) { text = "Sehr wichtig."; normalized = 4; }
        else if (rating <= 5.0f) { text = "Extrem wichtig."; normalized = 5; }

        if (rankingLabel != null) {

            ratingBar.setRating(normalized);

            rankingLabel.setText(text);
            ranking = normalized;
        }
    }

    /**
     * The result uses the same extra keys that onCreate reads from the start intent.
     */
    private static Intent createResultIntent(String interestId, int ranking) {
        Intent i = new Intent("DialogInterestRanking");
        i.putExtra("ParamInterestId855722", interestId);
        i.putExtra("ParamRanking23519u", ranking);
        return i;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.interest_ranking);

        // Saved state overrides the start intent; a missing ranking falls back to -1, which
        // applyRating shows as 0.
        if (getIntent() != null) {
            interestId = getIntent().getStringExtra("ParamInterestId855722");
            ranking = getIntent().getIntExtra("ParamRanking23519u", -1);
        }
        if (savedInstanceState != null) {
            interestId = savedInstanceState.getString("ParamInterestId855722");
            ranking = savedInstanceState.getInt("ParamRanking23519u", -1);
        }
        if (interestId == null)
            throw new IllegalArgumentException("No interestid given.");

        ratingBar = (RatingBar)findViewById(R.id.interest_ranking_bar);
        ratingBar.setOnRatingBarChangeListener(ratingListener);

        rankingLabel = (TextView)findViewById(R.id.interest_ranking_label);
        okButton = (Button)findViewById(R.id.interest_ranking_ok);
        okButton.setOnClickListener(okListener);

        setTitle("Interesse bearbeiten");

        // Applies the starting ranking now that the label exists, so bar and label show it and
        // ranking is normalised to the 0..5 range.
        applyRating(ranking);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("ParamInterestId855722", interestId);
        outState.putInt("ParamRanking23519u", ranking);
        super.onSaveInstanceState(outState);
    }
}
