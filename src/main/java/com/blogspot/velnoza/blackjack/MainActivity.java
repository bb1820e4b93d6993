/*
 * Runs a single-deck blackjack game for one player against a dealer inside one Android activity.
 * Steps are delayed Runnables posted to a Handler, so each card face appears as its slide
 * animation ends. onCreate builds the 52 card names and posts startGame, which clears the hands,
 * reshuffles when needed and shows the bet buttons. A bet deducts the stake, and setCards starts a
 * chain of setPlayerCard and setDealerCard steps that deals four cards; checkBlackJack then either
 * settles at once or offers Stand, Hit, Double and Surrender. After the player stops,
 * checkDealerCard draws dealer cards below 17 and settles, and restartGame checks for promotion
 * before posting startGame again; the balance, rank and a first-hand flag persist in
 * SharedPreferences, while hands, totals and deck position are shared fields.
 */
package com.blogspot.velnoza.blackjack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;

/**
 * All game state lives in fields shared by the activity's methods and inner Runnables. The Handler
 * is created on the main thread in onCreate, so posted steps and button clicks run one at a time
 * on the UI thread.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Rank whose icon, title and bet labels are currently shown. It starts at 0, which no stored
     * rank equals, so the first startGame always applies the stored rank (default 1); checkRank
     * compares against it to promote only upward.
     */
    private int rank;

    /**
     * Balance in points. Each bet is subtracted when placed, and payouts add back multiples of the
     * stake, so a win at bet 10 adds 20 for a net gain of 10. The value is written under
     * PlayerTotalPoint only when a round settles or on a point reset.
     */
    private long playerTotalPoint;

    /**
     * Ids passed to showDialog and matched in onCreateDialog; any other id makes onCreateDialog
     * throw.
     */
    private static final int DIALOG_RULE = 1;
    private static final int DIALOG_HAND = 2;
    private static final int DIALOG_RESET_POINT = 3;
    private static final int DIALOG_PP = 4;
    private static final int DIALOG_CHECK_21_HIT = 7;
    private static final int DIALOG_DEALER_ICON = 8;
    private static final int DIALOG_BACK = 9;

    /**
     * Slot indices in the five-slot hand arrays. Each also equals the hand size before that card
     * is dealt, which is what hitAction and checkDealerCard switch on.
     */
    private static final int FIRST_CARD = 0;
    private static final int SECOND_CARD = 1;
    private static final int THIRD_CARD = 2;
    private static final int FOURTH_CARD = 3;
    private static final int FIFTH_CARD = 4;
    /**
     * Both hands hold at most five cards: the player's Hit and Double are disabled at five, and
     * the dealer stops drawing at five.
     */
    private static final int HAND_LIMIT = 5;
    /**
     * Sentinel total for a hand over 21. Because it is below every real total, Math.max over the
     * hard and soft totals picks the live one when only one of them has busted.
     */
    private static final int BUST = -1;
    /**
     * Reshuffle threshold: startGame reshuffles once more than 42 cards have been dealt. A round
     * deals at most ten cards (five per hand), so a round that starts with 42 or fewer dealt never
     * reads past card 52.
     */
    private static final int SHUFFLE_CARDS = 42;
    /**
     * Ranks per suit; setAllCard builds four suits of these, 52 names in all.
     */
    private static final int CARDS = 13;

    /**
     * Per-rank table. DEFAULT is the balance at which checkRank promotes to that rank and the
     * value a point reset restores; LOW, MIDDLE and HIGH are the three stakes offered at that
     * rank.
     */
    private static final int RANK_1_DEFAULT = 100;
    private static final int RANK_1_HIGH = 50;
    private static final int RANK_1_LOW = 2;
    private static final int RANK_1_MIDDLE = 10;
    private static final int RANK_2_DEFAULT = 200;
    private static final int RANK_2_HIGH = 100;
    private static final int RANK_2_LOW = 4;
    private static final int RANK_2_MIDDLE = 20;
    private static final int RANK_3_DEFAULT = 500;
    private static final int RANK_3_HIGH = 250;
    private static final int RANK_3_LOW = 10;
    private static final int RANK_3_MIDDLE = 50;
    private static final int RANK_4_DEFAULT = 1500;
    private static final int RANK_4_HIGH = 750;
    private static final int RANK_4_LOW = 30;
    private static final int RANK_4_MIDDLE = 150;
    private static final int RANK_5_DEFAULT = 5000;
    private static final int RANK_5_HIGH = 2500;
    private static final int RANK_5_LOW = 100;
    private static final int RANK_5_MIDDLE = 500;
    private static final int RANK_6_DEFAULT = 20000;
    private static final int RANK_6_HIGH = 10000;
    private static final int RANK_6_LOW = 400;
    private static final int RANK_6_MIDDLE = 2000;
    private static final int RANK_7_DEFAULT = 100000;
    private static final int RANK_7_HIGH = 10000;
    private static final int RANK_7_LOW = 1000;
    private static final int RANK_7_MIDDLE = 5000;

    private ImageView imageDealerIcon;    //オーナーアイコン
    private ImageView[] imagePlayerCard;    //プレイヤーカード
    private ImageView[] imageDealerCard; //ディーラーカード
    private ImageView imageTotalCard;   //全体のカード
    private ImageView imageTotalCardMove;   //移動のためのカード
    /**
     * Reused buffers for getLocationOnScreen, holding x at index 0 and y at index 1, for the deck
     * and for the target slot.
     */
    private int[] locationTotalCard = new int[2];  //全体のカード
    private int[] locationCard = new int[2]; //カード

    private Button buttonLow;
    private Button buttonMiddle;
    private Button buttonHigh;
    private Button buttonStand;
    private Button buttonHit;
    private Button buttonDouble;
    private Button buttonSurrender;

    /**
     * Drawable names such as cards_01s, in shuffled order. Cards are never removed; the next one
     * is read at cardNumberCount.
     */
    private ArrayList<String> allCardString;  //全体のカード配列
    /**
     * Card names of each hand in deal order, so a list index equals the card slot it is drawn in.
     */
    private ArrayList<String> dealerCardString;  //ディーラーの手札
    private ArrayList<String> playerCardString;  //プレイヤーの手札
    /**
     * Ranks 1 to 13 parsed from the names. These are filled one step later than the name lists,
     * when the card animation ends, and all totals are computed from them.
     */
    private ArrayList<Integer> dealerCardNumber;  //ディーラーの手札
    private ArrayList<Integer> playerCardNumber;  //プレイヤーの手札

    private LinearLayout linearLayoutHand;
    private LinearLayout linearLayoutBet;
    private TextView textMessage;
    private TextView textTotalCards;
    private TextView textPlayerTotalPoint;
    private TextView textBetPoint;
    private TextView textResultPoint;
    private TextView textRank;

    private TextView textDealerNumeral;
    private TextView textPlayerNumeral;
    private TextView textResult;

    /**
     * Hard total (every ace as 1), soft total (one ace as 11, or 0 when there is no ace) and the
     * total actually used, for the dealer; the player's three fields below work the same way.
     */
    private int dealerNumeral_1;
    private int dealerNumeral_2;
    private int dealerNumeral;
    private int playerNumeral_1;
    private int playerNumeral_2;
    private int playerNumeral;

    /**
     * Balance a point reset restores, taken from the current rank in startGame.
     */
    private int defaultPoint;   //ポイントリセット時の値
    private int betPoint;

    /**
     * Index of the next card to deal in allCardString, which is also the number dealt since the
     * last shuffle.
     */
    private int cardNumberCount;
    /**
     * Running Hi-Lo count since the last shuffle, shown in the dealer icon dialog.
     */
    private int cardCounting;

    private Handler handler;

    /**
     * startGame clears this flag for every round.
     */
    private boolean selectDouble; //ダブルを選択したらカードを引いた後すぐディーラーの処理へ

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    /**
     * True only between startGame and the next bet, so the reset menu item works only while no
     * round is in progress.
     */
    private boolean resetPointPossible;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Ads are initialised and a banner is requested before the game views are looked up.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        LayoutInflater inflater = getLayoutInflater();
        // The second layout is inflated without a parent and overlaid on the first with full-size
        // params, so the card views sit on top of the main layout.
        View view = inflater.inflate(R.layout.activity_main_2, null);

        //カードをメインに追加
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imagePlayerCard = new ImageView[HAND_LIMIT];
        imageDealerCard = new ImageView[HAND_LIMIT];
        allCardString = new ArrayList<>();
        dealerCardString = new ArrayList<>();
        playerCardString = new ArrayList<>();
        dealerCardNumber = new ArrayList<>();
        playerCardNumber = new ArrayList<>();

        buttonLow = findViewById(R.id.buttonLow);
        buttonMiddle = findViewById(R.id.buttonMiddle);
        buttonHigh = findViewById(R.id.buttonHigh);
        buttonStand = findViewById(R.id.buttonStand);
        buttonHit = findViewById(R.id.buttonHit);
        buttonDouble = findViewById(R.id.buttonDouble);
        buttonSurrender = findViewById(R.id.buttonSurrender);

        linearLayoutHand = findViewById(R.id.LinearLayoutHand);
        linearLayoutBet = findViewById(R.id.LinearLayoutBet);

        textMessage = findViewById(R.id.textMessage);
        textTotalCards = findViewById(R.id.textTotalCards);
        imageDealerIcon = findViewById(R.id.imageIcon);
        textPlayerTotalPoint = findViewById(R.id.textPlayerTotalPoint);
        textBetPoint = findViewById(R.id.textBetPoint);
        textResultPoint = findViewById(R.id.textResultPoint);
        textRank = findViewById(R.id.textRank);

        textDealerNumeral = findViewById(R.id.textDealerNumerals);
        textPlayerNumeral = findViewById(R.id.textPlayerNumerals);
        textResult = findViewById(R.id.textResult);

        imageTotalCard = findViewById(R.id.imageTotalCard);
        imageTotalCardMove = findViewById(R.id.imageTotalCardMove);
        //カードの動的な移動で使う
        imageTotalCardMove.setVisibility(ImageView.GONE);

        //カード置き場セット
        for (int i = 0; i < HAND_LIMIT; i++) {
            // Slots are looked up by resource name, imagePlayerCard1 to imagePlayerCard5 and the
            // dealer's likewise, so array index 0 maps to the name ending in 1.
            imagePlayerCard[i] = findViewById(getResources().getIdentifier("imagePlayerCard" + (i + 1), "id", getPackageName()));
            imageDealerCard[i] = findViewById(getResources().getIdentifier("imageDealerCard" + (i + 1), "id", getPackageName()));
        }

        cardNumberCount = 0;
        // A no-argument Handler binds to the current thread's looper, here the main thread, which
        // lets the posted steps touch views.
        handler = new Handler();

        // Storage private to this activity. The keys used are PlayerTotalPoint, Rank and
        // FirstHand.
        pref = getPreferences(MODE_PRIVATE);
        editor = pref.edit();

        resetPointPossible = false;

        // 0 matches no stored rank, so the first startGame refreshes the rank display and bet
        // labels.
        rank = 0;

        //保存がなければ初期値は100
        playerTotalPoint = pref.getLong("PlayerTotalPoint", RANK_1_DEFAULT);
        // The stored balance is shown before the first round starts.
        textPlayerTotalPoint.setText(getString(R.string.player_total_point, playerTotalPoint));

        // Building the deck also posts the first startGame.
        setAllCard();
    }

    //トランプをセットする
    public void setAllCard() {

        for (int i = 0; i < CARDS; i++) {
            // Names use two-digit ranks, so rank 1 gives cards_01s and rank 13 gives cards_13s.
            // setPlayerCard and setDealerCard parse characters 6 and 7 back into the rank, and the
            // same name selects the drawable.
            String suitSpades = "cards_" + String.format("%02d", i + 1) + "s";
            allCardString.add(suitSpades);
        }

        for (int i = 0; i < CARDS; i++) {
            String suitHearts = "cards_" + String.format("%02d", i + 1) + "h";
            allCardString.add(suitHearts);
        }

        for (int i = 0; i < CARDS; i++) {
            String suitDiamonds = "cards_" + String.format("%02d", i + 1) + "d";
            allCardString.add(suitDiamonds);
        }

        //cをcloversに見立てる
        for (int i = 0; i < CARDS; i++) {
            String suitClubs = "cards_" + String.format("%02d", i + 1) + "c";
            allCardString.add(suitClubs);
        }

        //52枚揃ったらゲーム開始
        if (allCardString.size() == 52) {
            // The first round starts half a second later.
            handler.postDelayed(new startGame(), 500);
        } else {
            allCardString.clear();
            //再帰
            setAllCard();
        }
    }

    //bet 初回
    public void onClickLowButton(View view) {
        // Betting starts a round, so the point reset stops being offered.
        resetPointPossible = false;
        // The stake follows the stored rank. For rank 3, Low stakes 10, so a balance of 500 drops
        // to 490 before any card is dealt. A stored rank outside 1 to 7 matches no case and leaves
        // betPoint at the 0 set by startGame.
        switch (pref.getInt("Rank", 1)) {
            case 1:
                betPoint = RANK_1_LOW;
                playerTotalPoint -= RANK_1_LOW;
                break;
            case 2:
                betPoint = RANK_2_LOW;
                playerTotalPoint -= RANK_2_LOW;
                break;
            case 3:
                betPoint = RANK_3_LOW;
                playerTotalPoint -= RANK_3_LOW;
                break;
            case 4:
                betPoint = RANK_4_LOW;
                playerTotalPoint -= RANK_4_LOW;
                break;
            case 5:
                betPoint = RANK_5_LOW;
                playerTotalPoint -= RANK_5_LOW;
                break;
            case 6:
                betPoint = RANK_6_LOW;
                playerTotalPoint -= RANK_6_LOW;
                break;
            case 7:
                betPoint = RANK_7_LOW;
                playerTotalPoint -= RANK_7_LOW;
                break;
        }
        // The reduced balance is shown but not saved; it is saved when the round settles.
        setCards();
    }

    /**
     * Same as onClickLowButton but with the MIDDLE stakes, for example 20 at rank 2.
     */
    public void onClickMiddleButton(View view) {
        resetPointPossible = false;
        switch (pref.getInt("Rank", 1)) {
            case 1:
                betPoint = RANK_1_MIDDLE;
                playerTotalPoint -= RANK_1_MIDDLE;
                break;
            case 2:
                betPoint = RANK_2_MIDDLE;
                playerTotalPoint -= RANK_2_MIDDLE;
                break;
            case 3:
                betPoint = RANK_3_MIDDLE;
                playerTotalPoint -= RANK_3_MIDDLE;
                break;
            case 4:
                betPoint = RANK_4_MIDDLE;
                playerTotalPoint -= RANK_4_MIDDLE;
                break;
            case 5:
                betPoint = RANK_5_MIDDLE;
                playerTotalPoint -= RANK_5_MIDDLE;
                break;
            case 6:
                betPoint = RANK_6_MIDDLE;
                playerTotalPoint -= RANK_6_MIDDLE;
                break;
            case 7:
                betPoint = RANK_7_MIDDLE;
                playerTotalPoint -= RANK_7_MIDDLE;
                break;
        }
        setCards();
    }

    /**
     * Same as onClickLowButton but with the HIGH stakes, for example 250 at rank 3.
     */
    public void onClickHighButton(View view) {
        resetPointPossible = false;
        switch (pref.getInt("Rank", 1)) {
            case 1:
                betPoint = RANK_1_HIGH;
                playerTotalPoint -= RANK_1_HIGH;
                break;
            case 2:
                betPoint = RANK_2_HIGH;
                playerTotalPoint -= RANK_2_HIGH;
                break;
            case 3:
                betPoint = RANK_3_HIGH;
                playerTotalPoint -= RANK_3_HIGH;
                break;
            case 4:
                betPoint = RANK_4_HIGH;
                playerTotalPoint -= RANK_4_HIGH;
                break;
            case 5:
                betPoint = RANK_5_HIGH;
                playerTotalPoint -= RANK_5_HIGH;
                break;
            case 6:
                betPoint = RANK_6_HIGH;
                playerTotalPoint -= RANK_6_HIGH;
                break;
            case 7:
                betPoint = RANK_7_HIGH;
                playerTotalPoint -= RANK_7_HIGH;
                break;
        }
        setCards();
    }

    //カードセット
    public void setCards() {

        //BETの表示削除
        linearLayoutBet.setVisibility(LinearLayout.INVISIBLE);
        //BETポイント表示
        textBetPoint.setText(getString(R.string.bet, betPoint));
        //手持ちポイント表示
        textPlayerTotalPoint.setText(getString(R.string.player_total_point, playerTotalPoint));
        //メッセージの表記
        textMessage.setText(R.string.message_distribute_cards);

        // Starts the deal chain. The player's first card slides for 200 ms, and
        // setPlayerCard(FIRST_CARD) runs after the same delay; the chain then alternates player
        // and dealer until four cards are out.
        animationCardMove(FIRST_CARD, true);
        handler.postDelayed(new setPlayerCard(FIRST_CARD), 200);
    }

    //imageTotalCardMoveの動的な動き
    public void animationCardMove(int cardIndex, boolean player) {
        // The screen coordinates of the deck and of the target slot are passed as the from and to
        // values of the slide.
        imageTotalCard.getLocationOnScreen(locationTotalCard);
        if (player) {
            imagePlayerCard[cardIndex].getLocationOnScreen(locationCard);
        } else {
            imageDealerCard[cardIndex].getLocationOnScreen(locationCard);
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(locationTotalCard[0], locationCard[0], locationTotalCard[1], locationCard[1]);

        if (player) {
            // Durations match the delays callers post before the card face is set: 200 ms before
            // setPlayerCard, 200 ms before setDealerCard during the deal, and 300 ms when the
            // dealer draws.
            translateAnimation.setDuration(200);
        } else {
            switch (cardIndex) {
                case FIRST_CARD:
                    translateAnimation.setDuration(200);
                    break;
                case SECOND_CARD:
                    translateAnimation.setDuration(200);
                    break;
                case THIRD_CARD:
                    translateAnimation.setDuration(300);
                    break;
                case FOURTH_CARD:
                    translateAnimation.setDuration(300);
                    break;
                case FIFTH_CARD:
                    translateAnimation.setDuration(300);
                    break;
            }
        }

        imageTotalCardMove.setVisibility(ImageView.VISIBLE);
        imageTotalCardMove.startAnimation(translateAnimation);

        // The card is taken from the deck here, before the animation ends. The delayed
        // setPlayerCard/setDealerCard then reads it back by index, so cardIndex must equal the hand
        // size before this add.
        if (player) {
            playerCardString.add(allCardString.get(cardNumberCount));
        } else {
            dealerCardString.add(allCardString.get(cardNumberCount));
        }
        cardNumberCount++;

        // Cards left in the deck; for example 52 - 4 = 48 after the opening deal of a fresh
        // shuffle.
        int total = allCardString.size() - cardNumberCount;

        // Deck picture by remaining count: 0 shows an empty border, 1 a single card, and 2 to 9 a
        // small stack. At 10 or more, the full-deck image set at shuffle stays.
        if (total == 0) {
            imageTotalCard.setImageResource(R.drawable.border_icon);
        } else if (total == 1) {
            imageTotalCard.setImageResource(R.drawable.cards_illust4);
        } else if (total < 10) {
            imageTotalCard.setImageResource(R.drawable.cards_illust4_2);
        }

        textTotalCards.setText(getString(R.string.total_cards, total));
    }

    //カードを配った後、BJの確認
    public void checkCardFirst() {
        // Both totals must exist before checkBlackJack compares them. This runs once per round,
        // after the dealer's hole card has been recorded.
        calculationPlayerCardNumber();
        calculationDealerCardNumber();
        checkBlackJack();
    }

    public void calculationPlayerCardNumber() {
        // Totals the player's hand in two ways at once. Aces are counted first: the hard total
        // starts at the ace count and the soft total at the ace count plus 10, since only one ace
        // can count 11 without passing 21 (two as 11 already make 22).
        int ace = 0;
        //ACEだけ1or11にするための先行処理
        for (int i = 0; i < playerCardNumber.size(); i++) {
            if (playerCardNumber.get(i) == 1) {
                ace++;
            }
        }

        switch (ace) {
            case 1:
                playerNumeral_1 = 1;
                playerNumeral_2 = 11;
                break;
            case 2:
                playerNumeral_1 = 2;
                playerNumeral_2 = 12;
                break;
            case 3:
                playerNumeral_1 = 3;
                playerNumeral_2 = 13;
                break;
            case 4:
                //ほぼありえないが
                playerNumeral_1 = 4;
                playerNumeral_2 = 14;
                break;
            default:
                playerNumeral_1 = 0;
                playerNumeral_2 = 0;
                break;
        }

        // Non-ace cards are added to both totals, with ranks 11 to 13 counting 10. The soft total
        // is only added to when an ace has made it non-zero.
        for (int i = 0; i < playerCardNumber.size(); i++) {

            if (playerCardNumber.get(i) == 1) {
                //Aは先に計算しているのでA以外の時のみadd
            } else if (playerCardNumber.get(i) > 1 && playerCardNumber.get(i) <= 10) {
                playerNumeral_1 += playerCardNumber.get(i);
                if (playerNumeral_2 != 0) {
                    playerNumeral_2 += playerCardNumber.get(i);
                }
            } else if (playerCardNumber.get(i) > 10) {
                playerNumeral_1 += 10;
                if (playerNumeral_2 != 0) {
                    playerNumeral_2 += 10;
                }
            }
        }

        //バーストの処理
        if (playerNumeral_1 > 21) {
            // Example A, K, 5: the ace gives 1 and 11, and adding 10 and 5 gives 16 and 26. 26
            // becomes BUST (-1) and max then picks 16. Example A, A, 9: 2 and 12, then 11 and 21.
            playerNumeral_1 = BUST;
        }
        if (playerNumeral_2 > 21) {
            playerNumeral_2 = BUST;
        }
        // With no ace, the soft total stays 0 and the hard total is the result. Otherwise the
        // larger wins, so a busted soft total (-1) yields to the hard one, and if both bust the
        // result is BUST.
        if (playerNumeral_2 == 0) {
            playerNumeral = playerNumeral_1;
        } else {
            playerNumeral = Math.max(playerNumeral_1, playerNumeral_2);
        }
    }

    public void calculationDealerCardNumber() {
        // Uses the same two-total method as calculationPlayerCardNumber, over the dealer's hand.
        int dealerAce = 0;

        //Aの数だけ計算
        for (int i = 0; i < dealerCardNumber.size(); i++) {
            if (dealerCardNumber.get(i) == 1) {
                dealerAce++;
            }
        }

        switch (dealerAce) {
            case 1:
                dealerNumeral_1 = 1;
                dealerNumeral_2 = 11;
                break;
            case 2:
                dealerNumeral_1 = 2;
                dealerNumeral_2 = 12;
                break;
            case 3:
                dealerNumeral_1 = 3;
                dealerNumeral_2 = 13;
                break;
            case 4:
                dealerNumeral_1 = 4;
                dealerNumeral_2 = 14;
                break;
            default:
                dealerNumeral_1 = 0;
                dealerNumeral_2 = 0;
                break;
        }

        for (int i = 0; i < dealerCardNumber.size(); i++) {

            //Aの数だけ計算しているのでA以外なら計算
            if (dealerCardNumber.get(i) == 1) {
            } else if (dealerCardNumber.get(i) > 1 && dealerCardNumber.get(i) <= 10) {
                dealerNumeral_1 += dealerCardNumber.get(i);
                //Aがある時のみ
                if (dealerNumeral_2 != 0) {
                    dealerNumeral_2 += dealerCardNumber.get(i);
                }
            } else if (dealerCardNumber.get(i) > 10) {
                dealerNumeral_1 += 10;
                if (dealerNumeral_2 != 0) {
                    dealerNumeral_2 += 10;
                }
            }
        }

        //バーストの処理
        if (dealerNumeral_1 > 21) {
            dealerNumeral_1 = BUST;
        }

        if (dealerNumeral_2 > 21) {
            dealerNumeral_2 = BUST;
        }

        // Taking the larger total means a soft 17 such as A, 6 counts as 17, so checkDealerCard's
        // below-17 rule makes the dealer stand on it.
        if (dealerNumeral_2 == 0) {
            dealerNumeral = dealerNumeral_1;
        } else {
            //ACEが絡んだならどちらか大きいほう
            dealerNumeral = Math.max(dealerNumeral_1, dealerNumeral_2);
        }
    }

    //Blackjackの確認
    public void checkBlackJack() {

        textMessage.setText(R.string.blank);

        // This runs with two cards each, so 21 here is a natural. The stake was already deducted,
        // so a tie returns it (net 0) and a player natural returns three times it; bet 10 adds 30
        // for a net gain of 20. A dealer natural adds nothing. The number passed on (0, 1 or 2)
        // selects the message in blackJackDealerProcessContinuation.
        if (playerNumeral == 21 && dealerNumeral == 21) {
            playerTotalPoint += betPoint;
            editor.putLong("PlayerTotalPoint", playerTotalPoint).commit();
            handler.postDelayed(new blackJackPlayerProcess(0), 200);
        } else if (playerNumeral == 21) {
            playerTotalPoint += betPoint * 3;
            editor.putLong("PlayerTotalPoint", playerTotalPoint).commit();
            handler.postDelayed(new blackJackPlayerProcess(1), 200);
        } else if (dealerNumeral == 21) {
            editor.putLong("PlayerTotalPoint", playerTotalPoint).commit();
            // The dealer-natural path skips blackJackPlayerProcess, so the player's total label
            // stays hidden.
            handler.postDelayed(new blackJackDealerProcess(2), 300);
        } else {
            // With no natural, the total and the play buttons are shown.
            selectHands();
        }
    }

    //プレイヤーがBJの場合の処理
    class blackJackPlayerProcess implements Runnable {

        /**
         * Outcome code 0 (both naturals) or 1 (player natural), passed on unchanged to the dealer
         * steps.
         */
        int typeBJ;

        public blackJackPlayerProcess(int type) {
            typeBJ = type;
        }

        @Override
        public void run() {
            // Shows the app_name string in the player's total label, then turns up the dealer's
            // card 400 ms later.
            textPlayerNumeral.setVisibility(TextView.VISIBLE);
            textPlayerNumeral.setText(R.string.app_name);
            handler.postDelayed(new blackJackDealerProcess(typeBJ), 400);
        }
    }

    //BJの場合の結果表示
    class blackJackDealerProcessContinuation implements Runnable {

        int typeBJ;

        public blackJackDealerProcessContinuation(int type) {
            typeBJ = type;
        }

        @Override
        public void run() {

            // Case 1 leaves the dealer's total label hidden and shows the amount returned, three
            // times the stake. Cases 0 and 2 show the app_name string on the dealer's side.
            switch (typeBJ) {
                case 0:
                    textDealerNumeral.setVisibility(TextView.VISIBLE);
                    textDealerNumeral.setText(R.string.app_name);
                    textResult.setText(R.string.result_draw);
                    break;
                case 1:
                    textResult.setText(R.string.result_victory);
                    textResultPoint.setText(getString(R.string.result_point, betPoint * 3));
                    break;
                case 2:
                    textDealerNumeral.setVisibility(TextView.VISIBLE);
                    textDealerNumeral.setText(R.string.app_name);
                    textResult.setText(R.string.result_defeat);
                    break;
            }

            textPlayerTotalPoint.setText(getString(R.string.player_total_point, playerTotalPoint));
            // The next round begins 1.2 s later through restartGame, which checks for promotion
            // first.
            handler.postDelayed(new restartGame(), 1200);
        }
    }

    //BJの場合にディーラーの2枚目を開く処理
    class blackJackDealerProcess implements Runnable {

        int typeBJ;

        public blackJackDealerProcess(int type) {
            typeBJ = type;
        }

        @Override
        public void run() {
            // Turns the hole card face up, then waits 500 ms before showing the result text.
            openDealerSecondCard();
            handler.postDelayed(new blackJackDealerProcessContinuation(typeBJ), 500);
        }
    }

    //ディーラーのカードオープン処理
    public void openDealerSecondCard() {
        // Looks up the drawable by the stored card name. Until this runs, the slot shows the card
        // back set in setDealerCard.
        imageDealerCard[SECOND_CARD].setImageResource(getResources().getIdentifier(dealerCardString.get(SECOND_CARD), "drawable", getPackageName()));
    }

    //バーストの場合
    public void checkBustPlayer() {
        // Called after each drawn card (Hit or Double). A bust loses the stake already deducted,
        // so only the save happens, and the dealer draws nothing; the hand ends through bustPlayer
        // and bustPlayerDefeat. Otherwise play continues in selectHands.
        if (playerNumeral == BUST) {
            editor.putLong("PlayerTotalPoint", playerTotalPoint).commit();
            textPlayerNumeral.setText(R.string.bust);
            textMessage.setText(R.string.message_bust);
            handler.postDelayed(new bustPlayer(), 400);
        } else {
            selectHands();
        }
    }

    //バーストの続き
    class bustPlayer implements Runnable {

        @Override
        public void run() {
            //カード強制開け
            openDealerSecondCard();
            //合計numerals はここで表示
            textDealerNumeral.setText(getString(R.string.numerals, dealerNumeral));
            // dealerNumeral was computed from both cards in checkCardFirst, so it already includes
            // the hole card turned up here.
            textDealerNumeral.setVisibility(TextView.VISIBLE);
            handler.postDelayed(new bustPlayerDefeat(), 400);
        }
    }

    //バーストの続き2
    class bustPlayerDefeat implements Runnable {

        @Override
        public void run() {
            textResult.setText(R.string.result_defeat);
            // The next round starts after 1 s.
            handler.postDelayed(new restartGame(), 1000);
        }
    }

    //合計の表示と手の選択ボタンの表示
    public void selectHands() {
        // Shared by the opening deal and by each drawn card that did not bust, so it both
        // refreshes the total and decides what happens next.
        textPlayerNumeral.setText(getString(R.string.numerals, playerNumeral));
        //textViewの表示
        textPlayerNumeral.setVisibility(TextView.VISIBLE);

        //初回のみ説明を表示
        if (pref.getBoolean("FirstHand", true)) {
            editor.putBoolean("FirstHand", false).commit();
            Toast.makeText(this, R.string.message_hand_beginner, Toast.LENGTH_LONG).show();
        }

        // After a Double the player gets exactly one card, so the dealer plays 600 ms later
        // without the buttons being shown again.
        if (selectDouble) {
            handler.postDelayed(new checkDealerCard(), 600);
        } else {
            linearLayoutBet.setVisibility(LinearLayout.GONE);
            linearLayoutHand.setVisibility(LinearLayout.VISIBLE);
            // The buttons were made unclickable while the card was dealt; they become clickable
            // again here.
            buttonHandClickableTrue();
            // At five cards only Stand and Surrender stay enabled; startGame restores the enabled
            // state for the next round.
            if (playerCardString.size() == HAND_LIMIT) {
                buttonHandEnabledFalse();
                textMessage.setText(R.string.message_hand_5);
            } else {
                textMessage.setText(R.string.message_hand_default);
            }
        }
    }

    //Stand
    public void onClickStandButton(View view) {
        // Locks the buttons so no second action can start while the dealer plays; checkDealerCard
        // first turns up the hole card.
        buttonHandClickableFalse();
        textMessage.setText(R.string.message_stand);
        handler.postDelayed(new checkDealerCard(), 600);
    }

    //Hit
    public void onClickHitButton(View view) {
        // Hitting on 21 asks for confirmation first, and the dialog's OK button calls hitAction.
        if (playerNumeral == 21) {
            showDialog(DIALOG_CHECK_21_HIT);
        } else {
            hitAction();
        }
    }

    //手札の枚数に応じて次のカードを配る
    public void hitAction() {
        buttonHandClickableFalse();
        textMessage.setText(R.string.blank);

        // The hand size is the index of the slot to fill: with two cards, the third goes to slot
        // 2. Double is disabled after the first hit, so it is only offered on two cards. A size of
        // five matches no case, but Hit is already disabled then.
        switch (playerCardString.size()) {
            case THIRD_CARD:
                buttonDouble.setEnabled(false);
                animationCardMove(THIRD_CARD, true);
                handler.postDelayed(new setPlayerCard(THIRD_CARD), 200);
                break;
            case FOURTH_CARD:
                animationCardMove(FOURTH_CARD, true);
                handler.postDelayed(new setPlayerCard(FOURTH_CARD), 200);
                break;
            case FIFTH_CARD:
                animationCardMove(FIFTH_CARD, true);
                handler.postDelayed(new setPlayerCard(FIFTH_CARD), 200);
                break;
        }
    }

    //Double
    public void onClickDoubleButton(View view) {
        // Doubling deducts a second stake and doubles betPoint, so every later payout in betPoint
        // multiples uses the doubled amount. Bet 10 becomes 20, with 20 taken in total, and a win
        // then adds 40. Exactly one card follows, always into slot 2.
        selectDouble = true;
        buttonHandClickableFalse();
        textMessage.setText(R.string.blank);
        playerTotalPoint -= betPoint;
        textPlayerTotalPoint.setText(getString(R.string.player_total_point, playerTotalPoint));
        betPoint *= 2;
        textBetPoint.setText(getString(R.string.bet, betPoint));
        textMessage.setText(R.string.message_double);
        animationCardMove(THIRD_CARD, true);
        handler.postDelayed(new setPlayerCard(THIRD_CARD), 200);
    }

    //Surrender
    public void onClickSurrenderButton(View view) {
        buttonHandClickableFalse();

        //掛け金の半分を返す
        playerTotalPoint += betPoint / 2;
        editor.putLong("PlayerTotalPoint", playerTotalPoint).commit();

        textMessage.setText(R.string.message_surrender);
        textPlayerTotalPoint.setText(getString(R.string.player_total_point, playerTotalPoint));
        // The hole card is turned up, but the dealer's total is not shown and the dealer draws
        // nothing.
        openDealerSecondCard();
        handler.postDelayed(new restartGame(), 1000);
    }

    //ボタンを押せないようにする
    public void buttonHandClickableFalse() {
        // Clickable is toggled around each action to block input while cards move. Enabled, set in
        // the methods below, marks moves the hand no longer allows; the two are separate, so
        // selectHands restores clickable and startGame restores enabled.
        buttonStand.setClickable(false);
        buttonHit.setClickable(false);
        buttonDouble.setClickable(false);
        buttonSurrender.setClickable(false);
    }

    //5枚目ではHit、Double不可
    public void buttonHandEnabledFalse() {
        // Stand and Surrender are left enabled.
        buttonHit.setEnabled(false);
        buttonDouble.setEnabled(false);
    }

    //buttonHandClickableFalse() の逆
    public void buttonHandClickableTrue() {
        buttonStand.setClickable(true);
        buttonHit.setClickable(true);
        buttonDouble.setClickable(true);
        buttonSurrender.setClickable(true);
    }

    //ラウンド開始時に有効に戻す
    public void buttonHandEnabledTrue() {
        buttonHit.setEnabled(true);
        buttonDouble.setEnabled(true);
    }

    public void onClickIcon(View view) {
        // removeDialog drops the cached dialog so that onCreateDialog rebuilds it with the current
        // cardCounting; showDialog alone would reuse the first message.
        removeDialog(DIALOG_DEALER_ICON);
        showDialog(DIALOG_DEALER_ICON);
    }

    //card counting Hi Lo
    public void cardCounting(int number) {
        // Hi-Lo: ranks 2 to 6 add 1, tens, face cards and aces subtract 1, and 7 to 9 leave the
        // count unchanged. Each card is counted when it lands, including the dealer's hole card
        // while it is still face down. For example 5, K, A, 8 gives +1 - 1 - 1 + 0 = -1.
        switch (number) {
            //Ace, Jack, Queen, King, 10
            case 1:
            case 10:
            case 11:
            case 12:
            case 13:
                cardCounting--;
                break;
            //2-6
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                cardCounting++;
                break;
            default:
                break;
        }
    }

    //ランクの確認　
    public void checkRank() {
        // Tests the highest threshold first and writes the first rank the balance reaches that is
        // above the current one. For example, balance 600 at rank 2 fails the 100000, 20000, 5000
        // and 1500 tests and meets 500 with rank below 3, so Rank becomes 3. Each branch writes
        // only a higher rank, so a falling balance never demotes; startGame applies the new rank.
        if (playerTotalPoint >= RANK_7_DEFAULT && rank < 7) {
            Toast.makeText(this, R.string.rank_message_last, Toast.LENGTH_LONG).show();
            editor.putInt("Rank", 7).commit();

        } else if (playerTotalPoint >= RANK_6_DEFAULT && rank < 6) {
            Toast.makeText(this, R.string.rank_message, Toast.LENGTH_SHORT).show();
            editor.putInt("Rank", 6).commit();

        } else if (playerTotalPoint >= RANK_5_DEFAULT && rank < 5) {
            Toast.makeText(this, R.string.rank_message, Toast.LENGTH_SHORT).show();
            editor.putInt("Rank", 5).commit();

        } else if (playerTotalPoint >= RANK_4_DEFAULT && rank < 4) {
            Toast.makeText(this, R.string.rank_message, Toast.LENGTH_SHORT).show();
            editor.putInt("Rank", 4).commit();

        } else if (playerTotalPoint >= RANK_3_DEFAULT && rank < 3) {
            Toast.makeText(this, R.string.rank_message, Toast.LENGTH_SHORT).show();
            editor.putInt("Rank", 3).commit();

        } else if (playerTotalPoint >= RANK_2_DEFAULT && rank < 2) {
            Toast.makeText(this, R.string.rank_message, Toast.LENGTH_SHORT).show();
            editor.putInt("Rank", 2).commit();
        }
    }

    //メニュー
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_rule:
                showDialog(DIALOG_RULE);
                break;
            case R.id.menu_hand_beginner:
                showDialog(DIALOG_HAND);
                break;
            case R.id.menu_reset_point:
                // Reset works only while no round is in progress. The dialog is removed first so
                // that its message shows the current defaultPoint.
                if (resetPointPossible) {
                    removeDialog(DIALOG_RESET_POINT);
                    showDialog(DIALOG_RESET_POINT);
                } else {
                    Toast.makeText(this, R.string.reset_point_toast, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menu_privacy_policy:
                showDialog(DIALOG_PP);
                break;
        }
        // The superclass is called for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    //ダイアログ色々
    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this only the first time each id is shown and caches the result after
        // that, which is why the reset and icon dialogs are removed before being shown.
        switch (id) {
            case DIALOG_RULE:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.menu_rule)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(R.string.menu_rule_message)
                        .setPositiveButton(android.R.string.yes, null)
                        .create();

            case DIALOG_HAND:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.menu_hand_beginner)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(R.string.menu_hand_beginner_message)
                        .setPositiveButton(android.R.string.yes, null)
                        .create();

            case DIALOG_RESET_POINT:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.menu_reset_point)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(getString(R.string.menu_reset_point_message, defaultPoint))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                menu_reset_point_toast();
                                // Sets the balance to the current rank's default and saves it at
                                // once; the stored rank is left unchanged.
                                playerTotalPoint = defaultPoint;
                                editor.putLong("PlayerTotalPoint", playerTotalPoint).commit();
                                textPlayerTotalPoint.setText(getString(R.string.player_total_point, playerTotalPoint));
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();

            case DIALOG_PP:
                // Linkify's web URL mask makes a URL in the text tappable.
                TextView textLink = new TextView(this);        // Linkを設置する View
                textLink.setAutoLinkMask(Linkify.WEB_URLS);    // リンクの設定
                textLink.setText(getString(R.string.privacy_policy_url));    // テキストの設定
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.privacy_policy)
                        .setIcon(android.R.drawable.ic_menu_view)
                        .setView(textLink)
                        .setPositiveButton(android.R.string.yes, null)
                        .create();

            case DIALOG_CHECK_21_HIT:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.check)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.check_21)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming a hit on 21 proceeds exactly like an ordinary Hit.
                                hitAction();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
            case DIALOG_DEALER_ICON:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.card_counting_title)
                        .setMessage(getString(R.string.card_counting_message, cardCounting))
                        .setPositiveButton(android.R.string.yes, null)
                        .create();
            case DIALOG_BACK:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.finish)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the activity. The stored balance is the one saved at the
                                // last settlement or reset.
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
            default:
                throw new IllegalArgumentException("unknown dialog id " + id + ".");
        }
    }

    public void menu_reset_point_toast() {
        Toast.makeText(this, R.string.menu_reset_point_toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //戻るボタンの処理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and replaced by a confirmation dialog; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(DIALOG_BACK);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //ゲーム開始処理
    class startGame implements Runnable {

        @Override
        public void run() {

            //配列の中をClear!!
            dealerCardString.clear();
            // Only per-round state is reset; the deck order and cardNumberCount carry over between
            // rounds.
            playerCardString.clear();
            dealerCardNumber.clear();
            playerCardNumber.clear();

            dealerNumeral_1 = 0;
            dealerNumeral_2 = 0;
            playerNumeral_1 = 0;
            playerNumeral_2 = 0;

            dealerNumeral = 0;
            playerNumeral = 0;

            // betPoint stays 0 until a bet button sets it.
            betPoint = 0;

            selectDouble = false;

            textMessage.setText(R.string.message_bet);

            //カードが少なくなったらシャッフルし直す
            if (cardNumberCount > SHUFFLE_CARDS || cardNumberCount == 0) {
                // Reshuffles in the first round (nothing dealt yet) and once more than 42 cards
                // have been dealt; a round ending at 44 dealt triggers it, one ending at 40 does
                // not. The whole 52-card list is shuffled in place, so dealt cards return to the
                // deck and the count restarts.
                Collections.shuffle(allCardString);
                //配ったカード枚数初期化
                cardNumberCount = 0;
                //残りカード枚数の反映
                textTotalCards.setText(getString(R.string.total_cards, allCardString.size()));
                //カードデックの表示
                imageTotalCard.setImageResource(R.drawable.cards_illust4_all);
                //カードカウント初期化
                cardCounting = 0;
            }

            //ランクが変わったら表示と掛け金を更新
            if (rank != pref.getInt("Rank", 1)) {
                // Applies the stored rank: dealer icon, title, the three bet labels and
                // defaultPoint. Because rank starts at 0, this also runs in the first round.
                switch (pref.getInt("Rank", 1)) {
                    case 1:
                        rank = 1;
                        imageDealerIcon.setImageResource(R.drawable.emo_im_angel);
                        textRank.setText(R.string.rank_1);

                        buttonLow.setText(getString(R.string.bet, RANK_1_LOW));
                        buttonMiddle.setText(getString(R.string.bet, RANK_1_MIDDLE));
                        buttonHigh.setText(getString(R.string.bet, RANK_1_HIGH));
                        defaultPoint = RANK_1_DEFAULT;
                        break;
                    case 2:
                        rank = 2;
                        imageDealerIcon.setImageResource(R.drawable.emo_im_surprised);
                        textRank.setText(R.string.rank_2);

                        buttonLow.setText(getString(R.string.bet, RANK_2_LOW));
                        buttonMiddle.setText(getString(R.string.bet, RANK_2_MIDDLE));
                        buttonHigh.setText(getString(R.string.bet, RANK_2_HIGH));
                        defaultPoint = RANK_2_DEFAULT;
                        break;
                    case 3:
                        rank = 3;
                        imageDealerIcon.setImageResource(R.drawable.emo_im_winking);
                        textRank.setText(R.string.rank_3);

                        buttonLow.setText(getString(R.string.bet, RANK_3_LOW));
                        buttonMiddle.setText(getString(R.string.bet, RANK_3_MIDDLE));
                        buttonHigh.setText(getString(R.string.bet, RANK_3_HIGH));
                        defaultPoint = RANK_3_DEFAULT;
                        break;
                    case 4:
                        rank = 4;
                        imageDealerIcon.setImageResource(R.drawable.emo_im_embarrassed);
                        textRank.setText(R.string.rank_4);

                        buttonLow.setText(getString(R.string.bet, RANK_4_LOW));
                        buttonMiddle.setText(getString(R.string.bet, RANK_4_MIDDLE));
                        buttonHigh.setText(getString(R.string.bet, RANK_4_HIGH));
                        defaultPoint = RANK_4_DEFAULT;
                        break;
                    case 5:
                        rank = 5;
                        imageDealerIcon.setImageResource(R.drawable.emo_im_laughing);
                        textRank.setText(R.string.rank_5);

                        buttonLow.setText(getString(R.string.bet, RANK_5_LOW));
                        buttonMiddle.setText(getString(R.string.bet, RANK_5_MIDDLE));
                        buttonHigh.setText(getString(R.string.bet, RANK_5_HIGH));
                        defaultPoint = RANK_5_DEFAULT;
                        break;
                    case 6:
                        rank = 6;
                        imageDealerIcon.setImageResource(R.drawable.emo_im_happy);
                        textRank.setText(R.string.rank_6);

                        buttonLow.setText(getString(R.string.bet, RANK_6_LOW));
                        buttonMiddle.setText(getString(R.string.bet, RANK_6_MIDDLE));
                        buttonHigh.setText(getString(R.string.bet, RANK_6_HIGH));
                        defaultPoint = RANK_6_DEFAULT;
                        break;
                    case 7:
                        rank = 7;
                        imageDealerIcon.setImageResource(R.drawable.emo_im_cool);
                        textRank.setText(R.string.rank_7);

                        buttonLow.setText(getString(R.string.bet, RANK_7_LOW));
                        buttonMiddle.setText(getString(R.string.bet, RANK_7_MIDDLE));
                        buttonHigh.setText(getString(R.string.bet, RANK_7_HIGH));
                        defaultPoint = RANK_7_DEFAULT;
                        break;
                }
            }

            // Hit and Double may have been disabled last round by a fifth card or a first hit.
            buttonHandEnabledTrue();

            linearLayoutHand.setVisibility(LinearLayout.GONE);
            linearLayoutBet.setVisibility(LinearLayout.VISIBLE);
            textDealerNumeral.setVisibility(TextView.INVISIBLE);
            textPlayerNumeral.setVisibility(TextView.INVISIBLE);

            textResult.setText(R.string.blank);
            textResultPoint.setText(R.string.blank);
            textBetPoint.setText(R.string.blank);

            // The first two slots keep their space and show an empty border; slots 3 to 5 stay
            // hidden until a card lands in them.
            imagePlayerCard[FIRST_CARD].setImageResource(R.drawable.border_icon);
            imagePlayerCard[SECOND_CARD].setImageResource(R.drawable.border_icon);
            imagePlayerCard[THIRD_CARD].setVisibility(ImageView.GONE);
            imagePlayerCard[FOURTH_CARD].setVisibility(ImageView.GONE);
            imagePlayerCard[FIFTH_CARD].setVisibility(ImageView.GONE);

            imageDealerCard[FIRST_CARD].setImageResource(R.drawable.border_icon);
            imageDealerCard[SECOND_CARD].setImageResource(R.drawable.border_icon);
            imageDealerCard[THIRD_CARD].setVisibility(ImageView.GONE);
            imageDealerCard[FOURTH_CARD].setVisibility(ImageView.GONE);
            imageDealerCard[FIFTH_CARD].setVisibility(ImageView.GONE);

            // The point reset is offered from here until the next bet.
            resetPointPossible = true;
        }
    }

    //プレイヤー動き（カードが動いた後の処理）
    class setPlayerCard implements Runnable {

        int cardIndex;

        public setPlayerCard(int card) {
            cardIndex = card;
        }

        @Override
        public void run() {

            imageTotalCardMove.setVisibility(ImageView.GONE);
            // The rank is parsed from characters 6 and 7 of the name, so cards_12h gives 12.
            // cardIndex must equal the current size of playerCardNumber so that the add and the
            // get below refer to the same card.
            playerCardNumber.add(Integer.parseInt(playerCardString.get(cardIndex).substring(6, 8)));
            cardCounting(playerCardNumber.get(cardIndex));
            imagePlayerCard[cardIndex].setImageResource(getResources().getIdentifier(playerCardString.get(cardIndex), "drawable", getPackageName()));

            // During the opening deal, player slots 0 and 1 hand over to the dealer's slot of the
            // same index, giving the order player 0, dealer 0, player 1, dealer 1. Cards drawn
            // later are totalled and checked for bust straight away.
            switch (cardIndex) {
                case FIRST_CARD:
                case SECOND_CARD:
                    animationCardMove(cardIndex, false);
                    handler.postDelayed(new setDealerCard(cardIndex), 200);
                    break;
                case THIRD_CARD:
                case FOURTH_CARD:
                case FIFTH_CARD:
                    imagePlayerCard[cardIndex].setVisibility(ImageView.VISIBLE);
                    calculationPlayerCardNumber();
                    checkBustPlayer();
                    break;
            }
        }
    }

    //ディーラー動き（カードが動いた後の処理）
    class setDealerCard implements Runnable {

        int cardIndex;

        public setDealerCard(int card) {
            cardIndex = card;
        }

        @Override
        public void run() {
            imageTotalCardMove.setVisibility(ImageView.GONE);
            // The rank is parsed the same way as in setPlayerCard, and cardIndex must likewise
            // equal the current size of dealerCardNumber.
            dealerCardNumber.add(Integer.parseInt(dealerCardString.get(cardIndex).substring(6, 8)));
            cardCounting(dealerCardNumber.get(cardIndex));

            switch (cardIndex) {
                case FIRST_CARD:
                    imageDealerCard[cardIndex].setImageResource(getResources().getIdentifier(dealerCardString.get(cardIndex), "drawable", getPackageName()));
                    animationCardMove(SECOND_CARD, true);
                    handler.postDelayed(new setPlayerCard(SECOND_CARD), 200);
                    break;
                //ディーラー 1枚裏向け
                case SECOND_CARD:
                    // The hole card shows its back, but its rank is already in dealerCardNumber,
                    // so dealerNumeral includes it before it is turned up.
                    imageDealerCard[cardIndex].setImageResource(R.drawable.cards_illust4);
                    checkCardFirst();
                    break;
                case THIRD_CARD:
                case FOURTH_CARD:
                case FIFTH_CARD:
                    imageDealerCard[cardIndex].setImageResource(getResources().getIdentifier(dealerCardString.get(cardIndex), "drawable", getPackageName()));
                    imageDealerCard[cardIndex].setVisibility(ImageView.VISIBLE);
                    calculationDealerCardNumber();
                    // A dealer bust pays twice the stake here (bet 20 adds 40), and
                    // checkDealerCard only shows the result.
                    if (dealerNumeral == BUST) {
                        playerTotalPoint += betPoint * 2;
                        editor.putLong("PlayerTotalPoint", playerTotalPoint).commit();
                        textDealerNumeral.setText(R.string.bust);
                    } else {
                        textDealerNumeral.setText(getString(R.string.numerals, dealerNumeral));
                    }
                    // Each drawn card posts the check again, so the dealer draws one card at a
                    // time.
                    handler.postDelayed(new checkDealerCard(), 300);
                    break;
            }

        }
    }

    class checkDealerCard implements Runnable {

        public void run() {

            //ディーラーが2枚の時、伏せたカードをオープンする
            if (dealerCardString.size() == 2) {
                openDealerSecondCard();
                //合計numerals
                textDealerNumeral.setText(getString(R.string.numerals, dealerNumeral));
                //textViewの表示
                textDealerNumeral.setVisibility(TextView.VISIBLE);
            }

            // BUST can only arise after a draw, since two cards total at most 21. The payout was
            // already added in setDealerCard.
            if (dealerNumeral == BUST) {
                textResult.setText(R.string.result_victory);
                textResultPoint.setText(getString(R.string.result_point, betPoint * 2));
                textPlayerTotalPoint.setText(getString(R.string.player_total_point, playerTotalPoint));
                handler.postDelayed(new restartGame(), 1700);

            } else if (dealerNumeral < 17 && dealerCardString.size() != HAND_LIMIT) {
                //17未満ならディーラーがカードを引く
                switch (dealerCardString.size()) {
                    // The dealer draws while the total is below 17 and the hand has fewer than
                    // five cards. The hand size again names the slot to fill.
                    case THIRD_CARD:
                        animationCardMove(THIRD_CARD, false);
                        handler.postDelayed(new setDealerCard(THIRD_CARD), 300);
                        break;
                    case FOURTH_CARD:
                        animationCardMove(FOURTH_CARD, false);
                        handler.postDelayed(new setDealerCard(FOURTH_CARD), 300);
                        break;
                    case FIFTH_CARD:
                        animationCardMove(FIFTH_CARD, false);
                        handler.postDelayed(new setDealerCard(FIFTH_CARD), 300);
                        break;
                }

            } else {
                // Reached only when the player has not busted and the dealer has 17 or more or
                // five cards. A tie returns the stake, a higher player total returns twice it, and
                // a loss returns nothing; player 19 against dealer 18 at bet 10 adds 20.
                if (dealerNumeral == playerNumeral) {
                    playerTotalPoint += betPoint;
                    textResult.setText(R.string.result_draw);

                } else if (dealerNumeral < playerNumeral) {
                    playerTotalPoint += betPoint * 2;
                    textResult.setText(R.string.result_victory);
                    textResultPoint.setText(getString(R.string.result_point, betPoint * 2));

                } else if (dealerNumeral > playerNumeral) {
                    textResult.setText(R.string.result_defeat);
                }

                editor.putLong("PlayerTotalPoint", playerTotalPoint).commit();
                textPlayerTotalPoint.setText(getString(R.string.player_total_point, playerTotalPoint));
                handler.postDelayed(new restartGame(), 1200);
            }
        }
    }

    class restartGame implements Runnable {
        @Override
        public void run() {
            // Promotion is checked before startGame so that the new rank's bets apply to the next
            // round.
            checkRank();
            handler.postDelayed(new startGame(), 100);
        }
    }
}
