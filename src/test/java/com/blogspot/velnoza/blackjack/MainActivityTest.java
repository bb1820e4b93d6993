/*
 * Checks MainActivity's blackjack play under Robolectric with the deck fixed by each test. bet
 * reads the private fields allCardString and cardNumberCount by reflection and swaps the named
 * cards into the next slots before pressing a bet button. Cards are dealt player, dealer, player,
 * dealer, and any further cards go out in the order hits and the dealer draw them. The tests move
 * the main looper clock with idle and then read screen text, image resource names, dialogs, toasts
 * and the saved points. start must run before any helper that reads activity, and each idle must
 * be long enough for the work the activity has posted.
 */
package com.blogspot.velnoza.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each start() replaces this field, so a test that starts twice checks the second instance.
     */
    private MainActivity activity;
    /**
     * These are the preferences the saved points are read from. Tests write PlayerTotalPoint (a
     * long) and Rank (an int) before start to seed a game, and read them back through saved() and
     * checkRank.
     */
    private final SharedPreferences pref = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

    @Before
    public void keepDelays() {
        // Frames wait for the clock instead of moving it, so the app's delays keep their lengths.
        ShadowChoreographer.setPaused(true);
    }

    // ---- one test a job ----

    @Test
    public void startOpensTheTable() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals("Points 100", text(R.id.textPlayerTotalPoint));
        idle(500);
        assertEquals("Rank 1", text(R.id.textRank));
        assertEquals("emo_im_angel", image(R.id.imageIcon));
        assertEquals("Bet 2", text(R.id.buttonLow));
        assertEquals("Bet 10", text(R.id.buttonMiddle));
        assertEquals("Bet 50", text(R.id.buttonHigh));
        assertEquals("Cards left 52", text(R.id.textTotalCards));
        assertEquals(activity.getString(R.string.message_bet), text(R.id.textMessage));
        // A set drops duplicates, so a size of 52 shows the deck holds each card once.
        assertEquals(52, new HashSet<>(deck()).size());
        assertTrue(activity.findViewById(R.id.buttonLow).isShown());
    }

    @Test
    public void betDealsPlayerDealerPlayerDealer() throws Exception {
        start();
        // A bet of 10 from 100 leaves 90. The cards go to the player (05s), the dealer (09h), the
        // player (10d) and the dealer (07c).
        bet(R.id.buttonMiddle, "05s", "09h", "10d", "07c");
        assertEquals("Points 90", text(R.id.textPlayerTotalPoint));
        assertEquals("Bet 10", text(R.id.textBetPoint));
        assertEquals("cards_05s", image(R.id.imagePlayerCard1));
        assertEquals("cards_09h", image(R.id.imageDealerCard1));
        assertEquals("cards_10d", image(R.id.imagePlayerCard2));
        // The dealer's second card stays face down, shown as cards_illust4.
        assertEquals("cards_illust4", image(R.id.imageDealerCard2));
        // Four cards dealt: 52 − 4 = 48. The player's total is 5 + 10 = 15.
        assertEquals("Cards left 48", text(R.id.textTotalCards));
        assertEquals("15", text(R.id.textPlayerNumerals));
        assertTrue(activity.findViewById(R.id.buttonStand).isShown());
        assertFalse(activity.findViewById(R.id.buttonLow).isShown());
    }

    @Test
    public void blackjackIsSettledAfterTheDeal() throws Exception {
        start();
        // An ace with a king is 21 in two cards, so the hand counts as Blackjack and pays three
        // times the bet: 90 + 30 = 120.
        bet(R.id.buttonMiddle, "01s", "09h", "13s", "07c");
        idle(1100);
        assertEquals("Blackjack", text(R.id.textPlayerNumerals));
        assertEquals("cards_07c", image(R.id.imageDealerCard2));
        assertEquals("Win", text(R.id.textResult));
        assertEquals("+30", text(R.id.textResultPoint));
        assertEquals("Points 120", text(R.id.textPlayerTotalPoint));
        assertEquals(120, saved());
        idle(1300);
        // The player has 10h + 09d = 19 while the dealer's ace and king make a dealer blackjack,
        // so the 10 staked is lost: 120 − 10 = 110.
        bet(R.id.buttonMiddle, "10h", "01h", "09d", "13h");
        idle(800);
        assertEquals("Lose", text(R.id.textResult));
        assertEquals("cards_13h", image(R.id.imageDealerCard2));
        assertEquals(110, saved());
        idle(1300);
        // Both sides hold an ace with a face card, so the round is a draw and the stake comes
        // back: the saved total stays 110.
        bet(R.id.buttonMiddle, "01d", "01c", "12d", "11c");
        idle(1100);
        assertEquals("Draw", text(R.id.textResult));
        assertEquals(110, saved());
    }

    @Test
    public void hitOverTwentyOneIsABust() throws Exception {
        start();
        // 10s + 05d = 15, and the hit 13s makes 25, which is a bust.
        bet(R.id.buttonMiddle, "10s", "09h", "05d", "08c", "13s");
        click(R.id.buttonHit);
        idle(200);
        assertEquals("cards_13s", image(R.id.imagePlayerCard3));
        assertEquals("Bust", text(R.id.textPlayerNumerals));
        assertEquals(activity.getString(R.string.message_bust), text(R.id.textMessage));
        idle(800);
        assertEquals("cards_08c", image(R.id.imageDealerCard2));
        // After a player bust the dealer only turns the hole card and draws nothing. Nothing comes
        // back: 100 − 10 = 90.
        assertFalse(activity.findViewById(R.id.imageDealerCard3).isShown());
        assertEquals("Lose", text(R.id.textResult));
        assertEquals(90, saved());
    }

    @Test
    public void standLetsTheDealerDrawBelowSeventeen() throws Exception {
        start();
        // The player holds 10s + 09d = 19. The dealer's 10h + 06c = 16 is below 17, so the dealer
        // draws 02c to reach 18 and loses: 90 + 20 = 110.
        bet(R.id.buttonMiddle, "10s", "10h", "09d", "06c", "02c");
        click(R.id.buttonStand);
        idle(1200);
        assertEquals("cards_06c", image(R.id.imageDealerCard2));
        assertEquals("cards_02c", image(R.id.imageDealerCard3));
        assertEquals("18", text(R.id.textDealerNumerals));
        assertEquals("Win", text(R.id.textResult));
        assertEquals("+20", text(R.id.textResultPoint));
        assertEquals(110, saved());
    }

    @Test
    public void doubleTakesOneCardThenTheDealerPlays() throws Exception {
        start();
        // The player doubles on 05s + 06d = 11, raising the bet to 20 (80 left), and gets exactly
        // one card, 10h, for 21. The dealer stands on 09h + 08c = 17, so the win pays 80 + 40 =
        // 120.
        bet(R.id.buttonMiddle, "05s", "09h", "06d", "08c", "10h");
        click(R.id.buttonDouble);
        assertEquals("Points 80", text(R.id.textPlayerTotalPoint));
        assertEquals("Bet 20", text(R.id.textBetPoint));
        idle(800);
        assertEquals("cards_10h", image(R.id.imagePlayerCard3));
        assertFalse(activity.findViewById(R.id.imagePlayerCard4).isShown());
        assertEquals("Win", text(R.id.textResult));
        assertEquals(120, saved());
    }

    @Test
    public void surrenderGivesHalfTheBetBack() throws Exception {
        start();
        bet(R.id.buttonMiddle, "05s", "09h", "06d", "08c");
        // Surrender returns half of the 10 at once (90 + 5 = 95) and turns the dealer's hole card.
        click(R.id.buttonSurrender);
        assertEquals("Points 95", text(R.id.textPlayerTotalPoint));
        assertEquals("cards_08c", image(R.id.imageDealerCard2));
        assertEquals(95, saved());
        idle(1100);
        assertTrue(activity.findViewById(R.id.buttonLow).isShown());
    }

    @Test
    public void nextRoundClearsTheTableAndPromotes() throws Exception {
        // The seed of 190 lets one win of 10 reach exactly 200, which is the rank 2 threshold.
        pref.edit().putLong("PlayerTotalPoint", 190).commit();
        start();
        // The player's 05s + 04d = 9 plus the hit 10c makes 19; the dealer stands on 10h + 07c =
        // 17. 180 + 20 = 200.
        bet(R.id.buttonMiddle, "05s", "10h", "04d", "07c", "10c");
        click(R.id.buttonHit);
        idle(200);
        click(R.id.buttonStand);
        idle(1900);
        assertEquals(activity.getString(R.string.rank_message), ShadowToast.getTextOfLatestToast());
        assertEquals("Rank 2", text(R.id.textRank));
        assertEquals("emo_im_surprised", image(R.id.imageIcon));
        // These are the rank 2 stakes, 4, 20 and 100, from the table in stakesFollowRankAndButton.
        assertEquals("Bet 4", text(R.id.buttonLow));
        assertEquals("Bet 20", text(R.id.buttonMiddle));
        assertEquals("Bet 100", text(R.id.buttonHigh));
        assertEquals("border_icon", image(R.id.imagePlayerCard1));
        assertEquals("border_icon", image(R.id.imageDealerCard2));
        assertFalse(activity.findViewById(R.id.imagePlayerCard3).isShown());
        assertEquals("", text(R.id.textResult));
        assertFalse(activity.findViewById(R.id.textPlayerNumerals).isShown());
    }

    @Test
    public void progressSurvivesARestart() throws Exception {
        // With no saved rank the game starts at rank 1, so buttonLow bets 2: 210 − 2 + 1 back from
        // the surrender = 209, at or above 200.
        pref.edit().putLong("PlayerTotalPoint", 210).commit();
        start();
        bet(R.id.buttonLow, "05s", "09h", "06d", "08c");
        click(R.id.buttonSurrender);
        idle(1100);
        start();
        assertEquals("Points 209", text(R.id.textPlayerTotalPoint));
        assertEquals("Rank 2", text(R.id.textRank));
        assertEquals("Bet 4", text(R.id.buttonLow));
        // The second instance's first bet adds no toast, so the first-hand guide does not come
        // back after a restart.
        int toasts = ShadowToast.shownToastCount();
        bet(R.id.buttonLow, "05h", "09d", "06c", "08s");
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void menuShowsItsDialogs() throws Exception {
        start();
        // clickMenuItem hands the item to the activity's menu handling without opening the menu.
        shadowOf(activity).clickMenuItem(R.id.menu_rule);
        assertEquals(activity.getString(R.string.menu_rule_message), shadowOf(dialog()).getMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        shadowOf(activity).clickMenuItem(R.id.menu_hand_beginner);
        assertEquals(activity.getString(R.string.menu_hand_beginner_message), shadowOf(dialog()).getMessage());
        dialog().dismiss();
        shadowOf(activity).clickMenuItem(R.id.menu_privacy_policy);
        assertEquals(activity.getString(R.string.privacy_policy), shadowOf(dialog()).getTitle());
        // The privacy dialog uses a TextView as its custom view, and its first URL span must match
        // the privacy_policy_url string.
        TextView link = (TextView) shadowOf(dialog()).getView();
        assertEquals(activity.getString(R.string.privacy_policy_url), link.getUrls()[0].getURL());
    }

    @Test
    public void dealerIconShowsTheHiLoCount() throws Exception {
        start();
        // Hi-Lo counts 2 to 6 as +1, tens and faces as −1, and 7 to 9 as 0. The cards in view,
        // 05s, 13h and 06d, give +1 − 1 + 1 = 1, and the hidden 08c would add 0 anyway.
        bet(R.id.buttonLow, "05s", "13h", "06d", "08c");
        click(R.id.imageIcon);
        assertEquals(activity.getString(R.string.card_counting_title), shadowOf(dialog()).getTitle());
        assertEquals(activity.getString(R.string.card_counting_message, 1), shadowOf(dialog()).getMessage());
    }

    @Test
    public void backAsksBeforeFinishing() throws Exception {
        start();
        // The key-down goes to the activity and opens the finish dialog, so the key-up has to go
        // to that dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.finish), shadowOf(dialog()).getTitle());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertFalse(activity.isFinishing());
        // With the dialog dismissed, a second back goes wholly to the activity and opens the
        // dialog again; the activity finishes only after the positive button.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstHandGuideShowsOnce() throws Exception {
        start();
        bet(R.id.buttonLow, "05s", "09h", "06d", "08c");
        // The guide toast comes with the first deal and is the only toast so far. After a
        // surrender, the second hand at 439 adds none.
        assertEquals(activity.getString(R.string.message_hand_beginner), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        click(R.id.buttonSurrender);
        idle(1100);
        bet(R.id.buttonLow, "05h", "09d", "06c", "08s");
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void handTotalsCountAcesAsOneOrElevenAndFacesAsTen() throws Exception {
        start();
        // The player's 01s + 01h is 12, with one ace counted as 11. The hit 01d gives 13 and 01c
        // gives 14. With 13s, 14 + 10 would pass 21, so every ace counts 1: 1 + 1 + 1 + 1 + 10 =
        // 14.
        bet(R.id.buttonLow, "01s", "10h", "01h", "07c", "01d", "01c", "13s");
        assertEquals("12", text(R.id.textPlayerNumerals));
        hit();
        assertEquals("13", text(R.id.textPlayerNumerals));
        hit();
        assertEquals("14", text(R.id.textPlayerNumerals));
        hit();
        assertEquals("14", text(R.id.textPlayerNumerals));
    }

    @Test
    public void fiveCardsDisableHitAndDouble() throws Exception {
        start();
        // The player's 02s + 03s = 5, then the hits 02h, 03h and 04s bring the hand to 7, 10 and
        // 14.
        bet(R.id.buttonLow, "02s", "09h", "03s", "08c", "02h", "03h", "04s");
        hit();
        // With three cards, double is already off while hit stays on. A fifth card turns off both,
        // even though 14 is far from 21.
        assertFalse(activity.findViewById(R.id.buttonDouble).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonHit).isEnabled());
        hit();
        hit();
        assertEquals("cards_04s", image(R.id.imagePlayerCard5));
        assertEquals("14", text(R.id.textPlayerNumerals));
        assertFalse(activity.findViewById(R.id.buttonHit).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonDouble).isEnabled());
        assertEquals(activity.getString(R.string.message_hand_5), text(R.id.textMessage));
    }

    @Test
    public void hitOnTwentyOneAsksFirst() throws Exception {
        start();
        // 10s + 05d + 06s = 21. A hit at 21 asks for confirmation first, and the next card, 02d,
        // would bust.
        bet(R.id.buttonLow, "10s", "09h", "05d", "08c", "06s", "02d");
        hit();
        assertEquals("21", text(R.id.textPlayerNumerals));
        click(R.id.buttonHit);
        assertEquals(activity.getString(R.string.check_21), shadowOf(dialog()).getMessage());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(300);
        // Answering no keeps the hand at three cards, and no card is taken from the deck.
        assertFalse(activity.findViewById(R.id.imagePlayerCard4).isShown());
        click(R.id.buttonHit);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals("cards_02d", image(R.id.imagePlayerCard4));
        assertEquals("Bust", text(R.id.textPlayerNumerals));
    }

    @Test
    public void dealerStandsOnSeventeenAndStopsAtFiveCards() throws Exception {
        start();
        // A soft 17 counts as 17: the dealer stands and the player's 18 wins.
        bet(R.id.buttonLow, "10s", "01h", "08d", "06c");
        click(R.id.buttonStand);
        idle(600);
        assertFalse(activity.findViewById(R.id.imageDealerCard3).isShown());
        assertEquals("17", text(R.id.textDealerNumerals));
        assertEquals("Win", text(R.id.textResult));
        idle(1300);
        // The dealer's 02s + 02h = 4, then draws 02d, 03s and 03h. At five cards the dealer stops
        // at 12, although that is below 17, and the player's 10h + 09s = 19 wins.
        bet(R.id.buttonLow, "10h", "02s", "09s", "02h", "02d", "03s", "03h");
        click(R.id.buttonStand);
        idle(2400);
        assertEquals("cards_03h", image(R.id.imageDealerCard5));
        assertEquals("12", text(R.id.textDealerNumerals));
        assertEquals("Win", text(R.id.textResult));
        // Two wins at a stake of 2: 100 − 2 + 4 − 2 + 4 = 104.
        assertEquals(104, saved());
    }

    @Test
    public void settlingPaysTwiceOnWinAndBustReturnsTheBetOnDraw() throws Exception {
        start();
        // The dealer's 10h + 06c = 16 draws 13c and busts at 26, so the player's 19 wins: 90 + 20
        // = 110.
        bet(R.id.buttonMiddle, "10s", "10h", "09d", "06c", "13c");
        click(R.id.buttonStand);
        idle(1200);
        assertEquals("Bust", text(R.id.textDealerNumerals));
        assertEquals("Win", text(R.id.textResult));
        assertEquals(110, saved());
        idle(1800);
        // The player's 10d + 08s and the dealer's 11s + 08h are both 18, a draw that returns the
        // 10.
        bet(R.id.buttonMiddle, "10d", "11s", "08s", "08h");
        click(R.id.buttonStand);
        idle(600);
        assertEquals("Draw", text(R.id.textResult));
        assertEquals(110, saved());
        idle(1300);
        // The player's 10c + 07s = 17 loses to the dealer's 12s + 08d = 18: 110 − 10 = 100.
        bet(R.id.buttonMiddle, "10c", "12s", "07s", "08d");
        click(R.id.buttonStand);
        idle(600);
        assertEquals("Lose", text(R.id.textResult));
        assertEquals(100, saved());
    }

    @Test
    public void doubleThatBustsEndsTheRound() throws Exception {
        start();
        // The player doubles on 10s + 06d = 16, leaving 100 − 20 = 80, and the one card 13s makes
        // 26. The dealer draws nothing and the whole doubled stake is lost.
        bet(R.id.buttonMiddle, "10s", "09h", "06d", "08c", "13s");
        click(R.id.buttonDouble);
        idle(1000);
        assertEquals("Bust", text(R.id.textPlayerNumerals));
        assertFalse(activity.findViewById(R.id.imageDealerCard3).isShown());
        assertEquals("Lose", text(R.id.textResult));
        assertEquals(80, saved());
    }

    @Test
    public void stakesFollowRankAndButton() throws Exception {
        // Rows are ranks 1 to 7 and columns are the low, middle and high buttons. starts holds 100
        // and then each rank's threshold from rankRisesAtEachThreshold.
        int[][] stakes = {{2, 10, 50}, {4, 20, 100}, {10, 50, 250}, {30, 150, 750}, {100, 500, 2500},
                {400, 2000, 10000}, {1000, 5000, 10000}};
        int[] starts = {100, 200, 500, 1500, 5000, 20000, 100000};
        int[] buttons = {R.id.buttonLow, R.id.buttonMiddle, R.id.buttonHigh};
        for (int rank = 1; rank <= 7; rank++) {
            long points = starts[rank - 1];
            // The rank and points are saved first, so the fresh start() reads them.
            pref.edit().putInt("Rank", rank).putLong("PlayerTotalPoint", points).commit();
            start();
            for (int i = 0; i < 3; i++) {
                int stake = stakes[rank - 1][i];
                assertEquals("Bet " + stake, text(buttons[i]));
                bet(buttons[i], "05s", "09h", "06d", "08c");
                assertEquals("Bet " + stake, text(R.id.textBetPoint));
                points -= stake;
                assertEquals("Points " + points, text(R.id.textPlayerTotalPoint));
                click(R.id.buttonSurrender);
                // Half the stake comes back through integer division. At rank 1 this runs 100 → 98
                // → 99 → 89 → 94 → 44 → 69.
                points += stake / 2;
                idle(1100);
            }
        }
    }

    @Test
    public void rankRisesAtEachThreshold() throws Exception {
        start();
        // These are the thresholds for ranks 2 to 7. Each pair checks that one point below keeps
        // the rank and the threshold itself promotes: 199 stays at rank 1 and 200 gives rank 2.
        int[] thresholds = {200, 500, 1500, 5000, 20000, 100000};
        for (int i = 0; i < thresholds.length; i++) {
            set("playerTotalPoint", thresholds[i] - 1L);
            // The private points field is set directly instead of playing hands, and checkRank
            // stores the resulting rank in the preferences.
            activity.checkRank();
            assertEquals(i + 1, pref.getInt("Rank", 1));
            set("playerTotalPoint", (long) thresholds[i]);
            activity.checkRank();
            assertEquals(i + 2, pref.getInt("Rank", 1));
        }
        // After the last rise the final-rank message is the latest toast.
        assertEquals(activity.getString(R.string.rank_message_last), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deckIsReshuffledOnceMoreThanFortyTwoCardsAreDealt() throws Exception {
        start();
        // Nine surrendered rounds use 36 cards. The same four names are swapped back out of the
        // dealt part each round, so the deck still holds 52 distinct cards.
        for (int round = 0; round < 9; round++) {
            bet(R.id.buttonLow, "02s", "03s", "04s", "05s");
            click(R.id.buttonSurrender);
            idle(1100);
        }
        // Two hits make six cards, 42 dealt, and 52 − 42 leaves 10. The player reaches 02h + 03h +
        // 02d + 03d = 10, and the dealer stands on 10h + 07h = 17.
        bet(R.id.buttonLow, "02h", "10h", "03h", "07h", "02d", "03d");
        hit();
        hit();
        click(R.id.buttonStand);
        idle(1900);
        assertEquals("Cards left 10", text(R.id.textTotalCards));
        // Four more cards make 46 dealt, which is past 42. The pile image turns small, and the
        // deck is back to 52 once that round ends.
        bet(R.id.buttonLow, "04h", "05h", "06h", "08h");
        assertEquals("cards_illust4_2", image(R.id.imageTotalCard));
        click(R.id.buttonSurrender);
        idle(1100);
        assertEquals("Cards left 52", text(R.id.textTotalCards));
        assertEquals("cards_illust4_all", image(R.id.imageTotalCard));
    }

    @Test
    public void resetPointsOnlyBetweenRounds() throws Exception {
        // At rank 2 the reset sets the points to 200, the rank 2 entry in the starts table, not to
        // the game's opening 100.
        pref.edit().putInt("Rank", 2).putLong("PlayerTotalPoint", 150).commit();
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_reset_point);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals(activity.getString(R.string.menu_reset_point_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("Points 200", text(R.id.textPlayerTotalPoint));
        assertEquals(200, saved());
        bet(R.id.buttonLow, "05s", "09h", "06d", "08c");
        // During a round, the reset item only shows a toast. The latest dialog is still the first,
        // now closed, confirmation, which proves no new dialog was opened.
        AlertDialog shown = dialog();
        shadowOf(activity).clickMenuItem(R.id.menu_reset_point);
        assertEquals(activity.getString(R.string.reset_point_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, dialog());
        assertFalse(shown.isShowing());
    }

    // ---- helpers ----

    private void start() {
        // Each call builds a new activity from the saved preferences and then gives its start-up
        // work 500 ms.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
    }

    private void idle(long millis) {
        // In steps, so that each step draws a frame and lets the posted work through.
        for (long time = 0; time < millis; time += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void hit() {
        // The 200 ms wait lets the drawn card show before the next check.
        click(R.id.buttonHit);
        idle(200);
    }

    /** Puts the named cards next in the activity's deck, then bets and lets the deal run. */
    private void bet(int button, String... cards) throws Exception {
        List<String> deck = deck();
        // The swaps begin at this index, so the named cards are dealt in the order they are given.
        int next = (int) get("cardNumberCount");
        for (String card : cards) {
            // If a card was already dealt, indexOf finds it and the swap pulls it forward again; a
            // name not in the deck gives −1 and the swap throws.
            Collections.swap(deck, next++, deck.indexOf("cards_" + card));
        }
        click(button);
        // The deal gets 800 ms to finish before the test checks it.
        idle(800);
    }

    @SuppressWarnings("unchecked")
    private List<String> deck() throws Exception {
        // The field holds the activity's own list, so the swaps in bet change the deck that will
        // be dealt.
        return (List<String>) get("allCardString");
    }

    private Object get(String name) throws Exception {
        // A private field of the current activity is looked up by name, and a missing name throws
        // NoSuchFieldException.
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private void set(String name, Object value) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(activity, value);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String image(int id) {
        View view = activity.findViewById(id);
        int resource = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        // Names come back as resource entry names such as cards_05s or border_icon.
        return activity.getResources().getResourceEntryName(resource);
    }

    private AlertDialog dialog() {
        // This is the latest alert dialog created, whether or not it still shows; tests call
        // isShowing where that matters.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private long saved() {
        // −1 stands for a total that was never saved.
        return pref.getLong("PlayerTotalPoint", -1);
    }
}
