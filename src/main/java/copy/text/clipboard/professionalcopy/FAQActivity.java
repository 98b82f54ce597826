/*
 * Builds the FAQ screen in code, with one expandable card per question and answer pair from two
 * string arrays, stacked in a scrolling vertical list. Each card reports its changes through
 * onExpandChanged, which collapses the card reported before if it is a different card and still
 * expanded. The up button finishes the activity.
 */
package copy.text.clipboard.professionalcopy;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import app.text.clipboard.professionalcopy.Utils;
import app.text.clipboard.professionalcopy.preference.ExpandableCardView;

/** Questions and answers, one card each; opening a card closes the one open before. */
public class FAQActivity extends AppCompatActivity implements ExpandableCardView.OnExpandListener {

    /**
     * The card that reported a change last, whether it opened or closed; null until the first
     * report.
     */
    public ExpandableCardView expandedCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.faq_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final String[] questions = getResources().getStringArray(R.array.faq_questions);
        final String[] answers = getResources().getStringArray(R.array.faq_answers);
        final LinearLayout cards = new LinearLayout(this);
        cards.setOrientation(LinearLayout.VERTICAL);
        final int margin = Utils.dpToPx(this, 8);
        // Loops over the questions, so the answers array must be at least as long or indexing it
        // throws.
        for (int i = 0; i < questions.length; i++) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each card gets 8 dp above and at the sides but none below, so neighbouring cards sit
            // 8 dp apart.
            params.setMargins(margin, margin, margin, 0);
            cards.addView(new ExpandableCardView(this, questions[i], answers[i], i), params);
        }
        final ScrollView scrollView = new ScrollView(this);
        scrollView.addView(cards);
        setContentView(scrollView);
    }

    @Override
    public void onExpandChanged(ExpandableCardView sender) {
        // Skips the sender itself, so a card's own toggle is not undone.
        if (expandedCard != null && expandedCard != sender && expandedCard.expanded) {
            expandedCard.setExpanded(false, true);
        }
        expandedCard = sender;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
