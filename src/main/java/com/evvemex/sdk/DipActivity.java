/*
 * Shows a card's details on a flippable card face, either as formatted text fields or as a styled
 * web page. `init` must supply the presenter, display settings and logger before `onCreate`, which
 * subscribes to `getAccountDip` and passes the result to `bindEntity` or errors to `showError`.
 * `bindEntity` chooses `showCardDetails` or `showWebCard`; the web path keeps the loader up until
 * `onPageFinished` triggers `injectCardCss`. Taps on the card or flip icon run `flipCard`, which
 * shares the `flipped`, `detailsShown` and `flipAnimator` state with `showSide`, `onResume` and
 * `completeFlow`. `completeFlow` flips the card back at half speed when needed, then `finishFlow`
 * clears the presenter's data and closes the screen.
 */
package com.evvemex.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.evvemex.sdk.entity.CardDisplayEntity;
import com.evvemex.sdk.entity.DipEntity;
import com.evvemex.sdk.util.AnimationHelper;

import java.util.Locale;

public class DipActivity extends BaseActivity {
    /**
     * Set only by init; onCreate dereferences it without a null check, so init must run before
     * onCreate.
     */
    private DipManager presenter;
    private View cardContainer, cardFrontContainer, cardRearContainer;
    private View offCardDetailsContainer;
    private View cardBackContainer;
    private View onCardDetailsContainer;
    private TextView errorView, cardNumberHeading, cardNumberView, cardNumberValue,
            expiryHeading, expiryView, expiryValue, securityCodeHeading, securityCodeView,
            securityCodeValue, termsUrl, termsHeading, cardBackHeading, cardBackText;
    private ImageView flipIcon;
    private WebView cardWebView;
    private CardDisplayEntity cardDisplay;
    /**
     * True while the rear side faces the user; flipCard toggles it when a flip starts, not when it
     * ends.
     */
    private boolean flipped;
    /**
     * The current flip, kept so a new flip can cancel it and resume from its remaining time, and
     * so onDestroy can cancel it.
     */
    private AnimatorSet flipAnimator;
    /**
     * Set only when plain card details were bound; it gates user flips and decides what onResume
     * does.
     */
    private boolean detailsShown;

    /**
     * Reached directly from completeFlow when the front is showing, or from the end of the closing
     * flip; display data is cleared before the transition finishes the activity.
     */
    private void finishFlow() {
        if (presenter != null) {
            presenter.clearDisplayData();
        }
        supportFinishAfterTransition();
    }

    /**
     * Runs from onPageFinished; the script URL is built by the presenter from the resolved
     * foreground colour. A failure is only logged, and the loader is hidden and the web view faded
     * in on both paths.
     */
    private void injectCardCss() {
        if (cardWebView == null) {
            return;
        }
        try {
            cardWebView.loadUrl(presenter.getDipStyleScript(resolveForegroundColor()));
        }
        catch (Exception ex) {
            logger.logException("Error injecting CSS, showing content anyway", ex);
        }
        hideLoader();

        AnimationHelper.fadeIn(cardWebView);
    }

    /**
     * Image sources are tried in order: bitmap, drawable, drawable resource, URL, then the default
     * front image. The URL path is asynchronous, needs the presenter, and only logs a failure.
     */
    private void loadCardImage() {
        ImageView cardFrontImageView = findViewById(R.id.cardFrontImageView);

        if (cardDisplay != null && cardDisplay.getCardImage() != null) {
            cardFrontImageView.setImageBitmap(cardDisplay.getCardImage());
        }
        else if (cardDisplay != null && cardDisplay.getCardImageDrawable() != null) {
            cardFrontImageView.setImageDrawable(cardDisplay.getCardImageDrawable());
        }
        else if (cardDisplay != null && cardDisplay.getCardImageDrawableRes() != null) {
            cardFrontImageView.setImageResource(cardDisplay.getCardImageDrawableRes());
        }
        else if (presenter != null && cardDisplay != null && cardDisplay.getCardImageUrl() != null) {
            String url = cardDisplay.getCardImageUrl();
            addDisposable(presenter.loadCardImage(url)
                .subscribe(cardFrontImageView::setImageBitmap, error -> onCardImageError(url, error)));
        }
        else {
            cardFrontImageView.setImageResource(R.drawable.eml_card_default_front);
        }
    }

    /**
     * An explicit colour int wins over a colour resource; with neither, or with no display
     * settings, the default front text colour resource is used.
     */
    private int resolveForegroundColor() {
        if (cardDisplay != null) {
            if (cardDisplay.getCardForegroundColor() != null) {
                return cardDisplay.getCardForegroundColor();
            }

            if (cardDisplay.getCardForegroundColorRes() != null) {
                return ContextCompat.getColor(this, cardDisplay.getCardForegroundColorRes());
            }
        }

        return ContextCompat.getColor(this, R.color.emlDefaultCardFrontTextColor);
    }

    @Override
    protected void initViews() {
        super.initViews();

        cardNumberView = findViewById(R.id.cardNumberView);
        expiryView = findViewById(R.id.expiryView);
        securityCodeView = findViewById(R.id.securityCodeView);
        cardContainer = findViewById(R.id.cardContainer);
        cardFrontContainer = findViewById(R.id.cardFrontContainer);
        cardRearContainer = findViewById(R.id.cardRearContainer);
        offCardDetailsContainer = findViewById(R.id.offCardDetailsContainer);
        cardBackContainer = findViewById(R.id.cardBackContainer);
        onCardDetailsContainer = findViewById(R.id.onCardDetailsContainer);
        cardNumberHeading = findViewById(R.id.cardNumberHeading);
        expiryHeading = findViewById(R.id.expiryHeading);
        securityCodeHeading = findViewById(R.id.securityCodeHeading);
        cardNumberValue = findViewById(R.id.cardNumberValue);
        expiryValue = findViewById(R.id.expiryValue);
        securityCodeValue = findViewById(R.id.securityCodeValue);
        errorView = findViewById(R.id.errorView);
        flipIcon = findViewById(R.id.flipIcon);
        cardWebView = findViewById(R.id.cardWebView);
        termsUrl = findViewById(R.id.termsUrl);
        termsHeading = findViewById(R.id.termsHeading);
        cardBackHeading = findViewById(R.id.cardBackHeading);
        cardBackText = findViewById(R.id.cardBackText);
        Space bottomSpacer = findViewById(R.id.bottomSpacer);

        ((TextView) findViewById(R.id.eaidView)).setText(eaId);

        //camera distance needs to be set for animations that rotate in 3D axis
        float scale = getResources().getDisplayMetrics().density * 5000;
        // Both sides get the same distance, so both halves of the flip look equally deep; at
        // density 2.0 the distance is 10000.
        cardFrontContainer.setCameraDistance(scale);
        cardRearContainer.setCameraDistance(scale);

        // Depends on cardDisplay, so init must have run before the views are set up.
        loadCardImage();

        int textColor = resolveForegroundColor();
        cardNumberView.setTextColor(textColor);
        expiryView.setTextColor(textColor);
        cardNumberHeading.setTextColor(accentColor);
        expiryHeading.setTextColor(accentColor);
        securityCodeHeading.setTextColor(accentColor);

        // Tapping any of the three value fields copies its current text.
        cardNumberValue.setOnClickListener(this::onValueClick);
        expiryValue.setOnClickListener(this::onValueClick);
        securityCodeValue.setOnClickListener(this::onValueClick);
        cardContainer.setOnClickListener(this::onCardContainerClick);

        View cardSizeContainer = findViewById(R.id.cardSizeContainer);
        cardSizeContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so it runs once, after the first layout, and
                // resizes using the measured width.
                cardSizeContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                sizeCardView(cardSizeContainer, cardSizeContainer.getWidth());
            }
        });

        //initialise card size prior to card data arriving
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Estimated width, corrected later by the layout listener; for example, a 1080 px screen
        // with a 48 px margin gives 1080 - 96 = 984 px.
        int cardWidth = screenWidth - 2 * getResources().getDimensionPixelSize(R.dimen.emlSdkPageMargin);
        sizeCardView(cardSizeContainer, cardWidth);

        flipIcon.setOnClickListener(this::onFlipIconClick);

        // The oval is tinted with the accent colour; from API 21 it becomes the content of a
        // ripple with no mask.
        ShapeDrawable flipBgShape = new ShapeDrawable(new OvalShape());
        flipBgShape.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        // Ripple backgrounds are only available from API 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            flipIcon.setBackground(flipBgShape);
        }
        else {
            int rippleColor = ContextCompat.getColor(this, R.color.emlSdkPressed);
            RippleDrawable flipBg =
                new RippleDrawable(ColorStateList.valueOf(rippleColor), flipBgShape, null);
            flipIcon.setBackground(flipBg);
        }
    }

    @Override
    int getLayoutResId() {
        return R.layout.dip;
    }

    /**
     * Must be called before onCreate, because both onCreate and initViews read these fields.
     */
    void init(DipManager presenter, CardDisplayEntity cardDisplay, SdkLogger logger) {
        super.setLogger(logger);
        this.presenter = presenter;
        this.cardDisplay = cardDisplay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A successful result goes to bindEntity and any error to showError; the subscription is
        // registered through addDisposable.
        addDisposable(presenter.getAccountDip(companyId, eaId, processor)
            .subscribe(this::bindEntity, this::showError));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If details were already bound, the loader is hidden again; otherwise the flip icon stays
        // hidden until showCardDetails fades it in.
        if (detailsShown) {
            hideLoader();
        }
        else {
            flipIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void completeFlow() {
        // If the rear is showing, the on-card details are hidden and a closing flip runs, and its
        // end listener calls finishFlow; otherwise the flow finishes at once.
        flipIcon.setVisibility(View.GONE);
        cardWebView.setVisibility(View.GONE);

        if (flipped) {
            onCardDetailsContainer.setVisibility(View.GONE);
            flipCard(true);
        }
        else {
            finishFlow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any running flip is cancelled before the view references below are cleared.
        if (flipAnimator != null && flipAnimator.isRunning()) {
            flipAnimator.cancel();
        }

        // With cardWebView null, injectCardCss and showWebCard return early.
        cardContainer = null;
        errorView = null;
        cardNumberView = null;
        expiryView = null;
        securityCodeView = null;
        cardNumberHeading = null;
        expiryHeading = null;
        securityCodeHeading = null;
        cardNumberValue = null;
        expiryValue = null;
        securityCodeValue = null;
        cardFrontContainer = null;
        cardRearContainer = null;
        offCardDetailsContainer = null;
        onCardDetailsContainer = null;
        flipIcon = null;
        flipAnimator = null;
        cardDisplay = null;
        cardWebView = null;
    }

    private void onCardContainerClick(View view) {
        flipCard(false);
    }

    private void onFlipIconClick(View view) {
        flipCard(false);
    }

    /**
     * Only logs the failure; the image view keeps whatever it already showed.
     */
    private void onCardImageError(String url, Throwable throwable) throws Exception {
        logger.logException("Error loading card image from URL " + url, throwable);
    }

    /**
     * Copies the tapped TextView's text as plain text with an empty label; the toast appears only
     * when the clipboard service is available.
     */
    private void onValueClick(View view) {
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("", text));
                Toast.makeText(this, R.string.emlSdkCopiedToClipboard, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Card details take precedence when all four values are present, even if a web URL is also
     * set; with neither, an IllegalArgumentException is routed to showError.
     */
    private void bindEntity(DipEntity entity) {
        if (entity.getCardNumber() != null && entity.getExpiryMonth() != null && entity.getExpiryYear() != null &&
            entity.getSecurityCode() != null) {
            showCardDetails(entity.getCardNumber(), entity.getExpiryMonth(), entity.getExpiryYear(),
                entity.getSecurityCode());
        }
        else if (entity.getWebUrl() != null) {
            showWebCard(entity.getWebUrl(), entity.getCardBackText(), entity.getTermsUrl());
        }
        else {
            showError(new IllegalArgumentException("Neither card details nor web url were populated"));
        }
    }

    /**
     * Turns JavaScript on, zoom off, the scale to 100% and the background to transparent. The
     * loader stays visible until injectCardCss runs. It also fills the terms and back-text fields,
     * hides the off-card details and shows the back container.
     */
    private void showWebCard(String url, String backText, String termsUrl) {
        if (cardWebView == null) {
            return;
        }

        WebSettings cardWebSettings = cardWebView.getSettings();
        cardWebSettings.setJavaScriptEnabled(true);
        cardWebSettings.setSupportZoom(false);
        cardWebSettings.setDisplayZoomControls(false);
        cardWebSettings.setBuiltInZoomControls(false);
        cardWebView.setInitialScale(100);
        cardWebView.setBackgroundColor(Color.TRANSPARENT);
        cardWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                injectCardCss();

                //DO NOT hide loader/show web view here
                //keep spinner until our css is ready

                super.onPageFinished(view, url);
            }
        });
        cardWebView.loadUrl(url);

        this.termsHeading.setVisibility(View.VISIBLE);
        this.termsUrl.setText(termsUrl);
        this.termsUrl.setVisibility(View.VISIBLE);
        this.cardBackHeading.setVisibility(View.VISIBLE);
        this.cardBackText.setText(backText);
        this.cardBackText.setVisibility(View.VISIBLE);
        offCardDetailsContainer.setVisibility(View.GONE);
        cardBackContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The card number needs at least 12 characters, or substring throws; for example,
     * 4111111111111111 becomes 4111 1111 1111 1111, and any characters past 12 all go into the
     * last group. A month of 05 and a year of 2027 give 05/27; a year shorter than 2 characters
     * throws.
     */
    private void showCardDetails(String cardNumber, String expiryMonth, String expiryYear, String securityCode) {
        detailsShown = true;
        cardNumber =
            String.format(
                Locale.US,
                "%s %s %s %s",
                cardNumber.substring(0, 4),
                cardNumber.substring(4, 8),
                cardNumber.substring(8, 12),
                cardNumber.substring(12));
        String expiry = String.format(Locale.US, "%s/%s", expiryMonth, expiryYear.substring(2));
        cardNumberView.setText(cardNumber);
        cardNumberValue.setText(cardNumber);
        expiryView.setText(expiry);
        expiryValue.setText(expiry);
        securityCodeView.setText(securityCode);
        securityCodeValue.setText(securityCode);

        hideLoader();
        // Shows the rear if a flip has already toggled flipped before the details arrived.
        showSide(!flipped);

        AnimationHelper.fadeIn(flipIcon);
        AnimationHelper.fadeIn(offCardDetailsContainer);
        AnimationHelper.fadeIn(onCardDetailsContainer);
        errorView.setVisibility(View.GONE);
    }

    /**
     * The front shows the number and expiry, and the rear shows the security code. The number
     * fields turn INVISIBLE rather than GONE, so they keep their space while the expiry collapses.
     */
    private void showSide(boolean isFrontSide) {
        cardNumberHeading.setVisibility(isFrontSide ? View.VISIBLE : View.INVISIBLE);
        cardNumberValue.setVisibility(isFrontSide ? View.VISIBLE : View.INVISIBLE);
        expiryHeading.setVisibility(isFrontSide ? View.VISIBLE : View.GONE);
        expiryValue.setVisibility(isFrontSide ? View.VISIBLE : View.GONE);
        securityCodeHeading.setVisibility(isFrontSide ? View.GONE : View.VISIBLE);
        securityCodeValue.setVisibility(isFrontSide ? View.GONE : View.VISIBLE);
        cardFrontContainer.setVisibility(isFrontSide ? View.VISIBLE : View.GONE);
        cardRearContainer.setVisibility(isFrontSide ? View.GONE : View.VISIBLE);
    }

    private void flipCard(boolean closeFlow) {
        // User flips do nothing until plain details are shown, but a closing flip always proceeds.
        if (!this.detailsShown && !closeFlow) {
            return;
        }

        long duration = 400;
        // The position to seek into the new flip, in milliseconds.
        long currentPlayTime = 0;
        if (flipAnimator != null && flipAnimator.isRunning()) {
            //the new flip starts from the remaining time of the running one
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                //before O, the play time of the alpha animation is used, as it spans the whole duration

                for (Animator anim : flipAnimator.getChildAnimations()) {
                    if (anim.isRunning() && anim instanceof ObjectAnimator) {
                        ObjectAnimator objectAnim = (ObjectAnimator) anim;
                        if (View.ALPHA.getName().equals(objectAnim.getPropertyName())) {
                            // Remaining time of the interrupted flip; 150 ms into a 400 ms flip
                            // makes the reverse flip start at 250 ms, with 150 ms left.
                            currentPlayTime = duration - objectAnim.getCurrentPlayTime();
                            break;
                        }
                    }
                }
            }
            else {
                currentPlayTime = duration - flipAnimator.getCurrentPlayTime();
            }
            flipAnimator.cancel();
        }
        if (closeFlow) {
            // A closing flip runs at double speed: 400 becomes 200 ms (100 per half), and a resume
            // point of 250 becomes 125.
            currentPlayTime /= 2;
            duration /= 2;
        }

        // Whichever side currently faces the user rotates away.
        View front = flipped ? cardRearContainer : cardFrontContainer;
        View rear = flipped ? cardFrontContainer : cardRearContainer;

        // Rotates to ±90 degrees so the side ends edge-on; the sign reverses when flipping back.
        ObjectAnimator frontFlip = ObjectAnimator.ofFloat(front, View.ROTATION_Y, 0, (flipped ? -1 : 1) * 90);
        frontFlip.setDuration(duration / 2);
        frontFlip.setInterpolator(new AccelerateInterpolator());
        frontFlip.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Keep the side that rotates away visible.
                showSide(flipped);
            }
        });

        // Starts edge-on at the opposite angle and rotates to face the user.
        ObjectAnimator backFlip = ObjectAnimator.ofFloat(rear, View.ROTATION_Y, (flipped ? 1 : -1) * 90, 0);
        backFlip.setDuration(duration / 2);
        backFlip.setInterpolator(new DecelerateInterpolator());
        backFlip.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Show the side that rotates in.
                showSide(!flipped);
            }
        });

        // Fades 1 to 0 to 1 over the full duration; on close it stays at 0, so the off-card
        // details end hidden.
        ObjectAnimator alphaHide =
            ObjectAnimator.ofFloat(offCardDetailsContainer, View.ALPHA, 1, 0, closeFlow ? 0 : 1);
        alphaHide.setDuration(duration);
        alphaHide.setInterpolator(new AccelerateDecelerateInterpolator());

        flipAnimator = new AnimatorSet();
        // The two rotations run one after the other, while the fade starts with the first and
        // spans both.
        flipAnimator.play(frontFlip).before(backFlip).with(alphaHide);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flipAnimator.setCurrentPlayTime(currentPlayTime);
        }
        else {
            // Before O each child is seeked by hand; with a resume point of 250 and halves of 200,
            // the front gets 200 (done), the back 50 and the fade 250.
            frontFlip.setCurrentPlayTime(Math.min(currentPlayTime, frontFlip.getDuration()));
            backFlip.setCurrentPlayTime(Math.max(0, currentPlayTime - frontFlip.getDuration()));
            alphaHide.setCurrentPlayTime(currentPlayTime);
        }

        if (closeFlow) {
            flipAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //we triggered the closing of this screen, so now that the animation has completed, finish the flow
                    finishFlow();
                }
            });
        }

        // Toggled before start because the listeners read it: frontFlip then shows the side
        // rotating away, and backFlip shows the side rotating in.
        flipped = !flipped;

        flipAnimator.start();
    }

    private void sizeCardView(View cardSizeContainer, int cardWidth) {
        TypedValue cardRatio = new TypedValue();
        getResources().getValue(R.dimen.emlSdkCardAspectRatio, cardRatio, true);
        // Height is the width, capped at the maximum card width, times the aspect ratio; for a
        // width of 984 px, a cap of 900 px and a ratio of 0.63, the height is 900 × 0.63 = 567 px.
        // The width stays MATCH_PARENT.
        float cardHeight =
            Math.min(cardWidth, getResources().getDimensionPixelSize(R.dimen.emlSdkCardMaxWidth)) * cardRatio.getFloat();

        ViewGroup.LayoutParams params = cardSizeContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) cardHeight;
        cardSizeContainer.setLayoutParams(params);
    }

    /**
     * Used for network errors and for an entity with neither details nor a URL; both show the same
     * decryption error text. The off-card details go INVISIBLE, so they keep their layout space.
     */
    private void showError(Throwable throwable) {
        logger.logException("Error loading DIP: " + throwable.getMessage(), throwable);

        hideLoader();
        errorView.setText(R.string.emlSdkErrorDipDecryption);
        cardContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        flipIcon.setVisibility(View.GONE);
        cardWebView.setVisibility(View.GONE);
        offCardDetailsContainer.setVisibility(View.INVISIBLE);
    }

}
