/*
 * Fetches and shows a card's DIP data. getAccountDip posts to account/dip: for processor "au" it
 * sends the application key id plus a fresh 32-byte random key, keeps that key, and decrypts the
 * returned payload with an AES key made as HMAC-SHA256 of the random key under the configured hmac
 * key; other processors send a DipRequestModelUs. A response may instead carry card and terms
 * URLs, which are used directly. showCardDetails stores the display card and starts DipActivity,
 * and an activity-lifecycle callback hands the manager, card and logger to that activity on
 * creation. The class also downloads card images and builds a script that injects CSS into a web
 * page.
 */
package com.evvemex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.evvemex.sdk.entity.CardDisplayEntity;
import com.evvemex.sdk.entity.DipEntity;
import com.evvemex.sdk.model.DipModel;
import com.evvemex.sdk.model.DipRequestModelAu;
import com.evvemex.sdk.model.DipRequestModelUs;
import com.evvemex.sdk.model.DipResponseModel;
import com.evvemex.sdk.util.ActivityLifecycleAdapter;
import com.evvemex.sdk.util.HexUtils;

import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Response;

interface DipManager {

    Single<DipEntity> getAccountDip(final String cid, final String eaid, final String processor);

    Single<Bitmap> loadCardImage(String uri);

    void showCardDetails(final Activity activity, final CardDisplayEntity displayCard, final View pictureHolder, final String cid, final String eaid, final String processor);

    String getDipStyleScript(final int color);

    void clearDisplayData();

    class DipManagerImpl extends BaseRequestHandler implements DipManager {

        private static final Charset UTF8 = Charset.forName("UTF-8");

        private final String applicationKeyId;
        private final String hmacKey;

        private final SecureRandom random;

        /**
         * Random key from the latest "au" request; it must stay set until its response is
         * decrypted, and it is cleared after each decryption attempt.
         */
        private byte[] randomKey;

        /**
         * Card handed to DipActivity when that activity is created; showCardDetails sets it and
         * clearDisplayData clears it.
         */
        private CardDisplayEntity displayCard;

        DipManagerImpl(Context context, CardApi cardApi, Scheduler subscribeScheduler, Scheduler observeScheduler, ErrorHandler errorHandler, SdkLogger logger, final String applicationKeyId, String hmacKey, SecureRandom random) {
            super(cardApi, subscribeScheduler, observeScheduler, errorHandler, logger);

            this.applicationKeyId = applicationKeyId;
            this.hmacKey = hmacKey;
            this.random = random;

            ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (activity instanceof DipActivity) {
                        DipActivity dipActivity = (DipActivity) activity;
                        dipActivity.init(DipManagerImpl.this, displayCard, logger);
                    }
                }
            });
        }

        @Override
        public Single<Bitmap> loadCardImage(String uri) {
            // Download and decoding run on the subscribe scheduler, and the result is delivered on
            // the observe scheduler.
            return Single.just(uri)
                    .map(DipManagerImpl::downloadBitmap)
                    .subscribeOn(subscribeScheduler)
                    .observeOn(observeScheduler);
        }

        @Override
        public void showCardDetails(final Activity activity, CardDisplayEntity displayCard, View pictureHolder, final String cid, final String eaid, final String processor) {
            // Stored before startActivity so the lifecycle callback finds it when DipActivity is
            // created.
            this.displayCard = displayCard;
            Intent intent = new Intent(activity, DipActivity.class);
            intent.putExtra("cid", cid);
            intent.putExtra("eaid", eaid);
            intent.putExtra("processor", processor);
            int color = getAccentColor(displayCard, activity);
            intent.putExtra("accentColor", color);
            // With a picture view, that view gets the shared transition name so the card image
            // animates into DipActivity; without one, the activity starts without a transition.
            if (pictureHolder != null) {
                String transitionName = activity.getString(R.string.emlSdkTransitionNameCard);
                ViewCompat.setTransitionName(pictureHolder, transitionName);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pictureHolder, transitionName);
                activity.startActivity(intent, options.toBundle());
            } else {
                activity.startActivity(intent);
            }
        }

        @Override
        public Single<DipEntity> getAccountDip(final String cid, final String eaid, final String processor) {
            // requestDip runs when this method is called, so the missing-config
            // IllegalStateException is thrown here rather than delivered through the Single.
            return handleResponse(requestDip(cid, eaid, processor)).map(this::toDipEntity);
        }

        private Single<Response<DipResponseModel>> requestDip(String cid, String eaid, String processor) {
            boolean auLogin = "au".equals(processor);

            // "au" requests need both applicationKeyId and hmacKey to be non-empty.
            if(auLogin && isConfigMissing()) throw new IllegalStateException("SDK must be configured with Application Key in order to call getAccountDip");

            if (auLogin) return cardApi.requestDipAu(new DipRequestModelAu(applicationKeyId, generateKeyBase64()), cid, eaid, processor);
            else return cardApi.requestDipUs(new DipRequestModelUs(), cid, eaid, processor);
        }

        private String generateKeyBase64() {
            // 32 random bytes, sent as Base64 without line breaks and kept in randomKey for
            // computeHmac.
            randomKey = new byte[32];
            random.nextBytes(randomKey);
            return Base64.encodeToString(randomKey, Base64.NO_WRAP);
        }

        private DipEntity toDipEntity(final DipResponseModel dipResponse) throws Exception {
            // A response with no dip but with a card URL is used as-is, from its URLs and card
            // back text; anything else is treated as an encrypted payload.
            if (dipResponse.dip == null && dipResponse.cardUrl != null)
                return new DipModel(dipResponse.cardUrl, dipResponse.termsUrl, dipResponse.cardBackText);
            return decryptPayload(dipResponse.dip);
        }

        private DipModel decryptPayload(final String data) {
            byte[] payload = Base64.decode(data, Base64.DEFAULT);
            // Byte 0 is the payload version; values above 1 are rejected before any decryption.
            byte payloadVersion = payload[0];
            if (payloadVersion > 1)
                throw new IllegalStateException("DIP payload version " + payloadVersion + "is not supported");

            try {
                byte[] hmac = computeHmac();
                byte[] decryptedData = decryptAes(hmac, payload);
                return parseDipData(decryptedData);
            } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException e) {
                throw new IllegalStateException("Unable to decrypt DIP", e);
            } finally {
                // Clearing in finally drops the key whether decryption succeeded or failed, so
                // each key serves one response.
                randomKey = null;
            }
        }

        private static Bitmap downloadBitmap(String uri) throws Exception {
            final URL url = new URL(uri);
            final URLConnection connection = url.openConnection();
            try (InputStream stream = connection.getInputStream()) {
                // BitmapFactory.decodeStream returns null when the stream cannot be decoded.
                return BitmapFactory.decodeStream(stream);
            }
        }

        @Override
        public String getDipStyleScript(final int color) {
            final String format = ".cardInfoElement { color: #%06X !important; font-family: roboto !important; }";
            // The mask drops the alpha byte: color 0xFF336699 becomes "#336699" in the CSS.
            String css = String.format(format, 0xffffff & color);
            // Base64 keeps the CSS free of quotes so it can sit inside the JavaScript string
            // literal, where window.atob decodes it.
            String base64css = Base64.encodeToString(css.getBytes(UTF8), Base64.NO_WRAP);
            StringBuilder js = new StringBuilder("javascript:");
            js.append("(function() {")
                    .append("var parent = document.getElementsByTagName('head').item(0);")
                    .append("var style = document.createElement('style');")
                    .append("style.type = 'text/css';")
                    // Tell the browser to BASE64-decode the string into the style element.
                    .append("style.innerHTML = window.atob('").append(base64css).append("');")
                    .append("parent.appendChild(style)")
                    .append("})()");
            return js.toString();
        }

        @Override
        public void clearDisplayData() {
            displayCard = null;
        }

        private byte[] computeHmac() throws NoSuchAlgorithmException, InvalidKeyException {
            Mac mac = Mac.getInstance("HmacSHA256");
            // hmacKey is given in hex; the 32-byte HMAC-SHA256 of randomKey becomes the AES-256
            // key in decryptAes.
            SecretKeySpec keySpec = new SecretKeySpec(HexUtils.hexToBytes(hmacKey), "HmacSHA256");
            mac.init(keySpec);
            return mac.doFinal(randomKey);
        }

        private byte[] decryptAes(byte[] key, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
            // After the version byte, bytes 1 to 16 are the IV and bytes 17 to 48 the ciphertext,
            // 32 bytes in all; anything past byte 48 is ignored.
            byte[] iv = Arrays.copyOfRange(data, 1, 17);
            byte[] aesData = Arrays.copyOfRange(data, 17, 49);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(aesData);
        }

        private boolean isConfigMissing() {
            return HexUtils.isEmpty(applicationKeyId) || HexUtils.isEmpty(hmacKey);
        }

        private DipModel parseDipData(byte[] decryptedData) {
            String dipData = new String(decryptedData, UTF8);

            // Expected plaintext shape: 16 digits, ";", a 2-digit month and a 4-digit year, ";",
            // then 3 digits; find() accepts the pattern anywhere in the text.
            Pattern dipPattern = Pattern.compile("(\\d{16});(\\d{2})(\\d{4});(\\d{3})");
            Matcher dipMatcher = dipPattern.matcher(dipData);
            if (!dipMatcher.find()) throw new IllegalStateException("DIP data in unexpected format");

            MatchResult matchResult = dipMatcher.toMatchResult();

            String pan = matchResult.group(1);
            String expiryMonth = matchResult.group(2);
            String expiryYear = matchResult.group(3);
            String cvv = matchResult.group(4);

            return new DipModel(pan, expiryMonth, expiryYear, cvv);
        }
    }

}
