/*
 * Display settings for a card that extend the shared display model. The foreground colour can be
 * given as a value or as a resource id. The image can be a bitmap, a drawable, a drawable resource
 * id or a URL. The nested Builder fills these fields on the model held by its InternalBuilder
 * base. Any field left unset stays null.
 */
package com.evvemex.sdk.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.evvemex.sdk.entity.CardDisplayEntity;

public class CardDisplayModel extends DisplayModel implements CardDisplayEntity {

	/**
	 * Boxed Integer so that null can mean unset, unlike a primitive that would default to 0.
	 */
	private Integer cardForegroundColor;
	private Integer cardForegroundColorRes;
	private Bitmap cardImage;
	private Drawable cardImageDrawable;
	private Integer cardImageDrawableRes;
	private String cardImageUrl;

	@Override
	public Integer getCardForegroundColor() {
		return cardForegroundColor;
	}

	@Override
	public Integer getCardForegroundColorRes() {
		return cardForegroundColorRes;
	}

	@Override
	public Bitmap getCardImage() {
		return cardImage;
	}

	@Override
	public Drawable getCardImageDrawable() {
		return cardImageDrawable;
	}

	@Override
	public Integer getCardImageDrawableRes() {
		return cardImageDrawableRes;
	}

	@Override
	public String getCardImageUrl() {
		return cardImageUrl;
	}

	/**
	 * Each setter writes straight into the inherited model and returns this for chaining; calling
	 * a setter twice keeps the last value.
	 */
	public static class Builder extends InternalBuilder<CardDisplayModel.Builder, CardDisplayModel> {

		public Builder() {
			// Hands its own model class to the base builder, which supplies the model that these
			// setters fill.
			super(CardDisplayModel.class);
		}

		/**
		 * @see CardDisplayEntity#getCardForegroundColor()
		 */
		public CardDisplayModel.Builder cardForegroundColor(int cardForegroundColor) {
			// The int is autoboxed, so once set this field cannot be put back to null through the
			// builder.
			model.cardForegroundColor = cardForegroundColor;
			return this;
		}

		/**
		 * @see CardDisplayEntity#getCardForegroundColorRes()
		 */
		public CardDisplayModel.Builder cardForegroundColorRes(int cardForegroundColorRes) {
			model.cardForegroundColorRes = cardForegroundColorRes;
			return this;
		}

		/**
		 * @see CardDisplayEntity#getCardImage()
		 */
		public CardDisplayModel.Builder cardImage(Bitmap cardImage) {
			model.cardImage = cardImage;
			return this;
		}

		/**
		 * @see CardDisplayEntity#getCardImageDrawable()
		 */
		public CardDisplayModel.Builder cardImageDrawable(Drawable cardImageDrawable) {
			model.cardImageDrawable = cardImageDrawable;
			return this;
		}

		/**
		 * @see CardDisplayEntity#getCardImageDrawableRes()
		 */
		public CardDisplayModel.Builder cardImageDrawableRes(int cardImageDrawableRes) {
			// Only stores the id; no choice among the image sources is made in this class.
			model.cardImageDrawableRes = cardImageDrawableRes;
			return this;
		}

		/**
		 * @see CardDisplayEntity#getCardImageUrl()
		 */
		public CardDisplayModel.Builder cardImageUrl(String cardImageUrl) {
			model.cardImageUrl = cardImageUrl;
			return this;
		}
	}
}
