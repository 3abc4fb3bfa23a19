/*
 * Builds an add-to-cart event. Each put method stores one named attribute and returns this, so
 * calls can be chained. Prices are turned into whole micros before they are stored.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

import strings.StringTable;

public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {
   /**
    * Set to one million in the static block; toMicros multiplies by it.
    */
   static final BigDecimal MICROS_MULTIPLIER;

   public AddToCartEvent putItemId(String itemId) {
      this.attributes.putString(StringTable.get(9010), itemId);
      return this;
   }

   public AddToCartEvent putItemName(String itemName) {
      this.attributes.putString(StringTable.get(9017), itemName);
      return this;
   }

   public AddToCartEvent putItemType(String itemType) {
      this.attributes.putString(StringTable.get(9018), itemType);
      return this;
   }

   public AddToCartEvent putItemPrice(BigDecimal itemPrice) {
      // The price is stored, as micros, only when validator.isNull returns false for it.
      if(!this.validator.isNull(itemPrice, StringTable.get(9011))) {
         this.attributes.putNumber(StringTable.get(9012), Long.valueOf(this.toMicros(itemPrice)));
      }

      return this;
   }

   public AddToCartEvent putCurrency(Currency currency) {
      // Stores only the ISO 4217 code of the currency, for example USD for the US dollar.
      if(!this.validator.isNull(currency, StringTable.get(9013))) {
         this.attributes.putString(StringTable.get(9014), currency.getCurrencyCode());
      }

      return this;
   }

   /**
    * Stores the flag as the string "true" or "false", not as a boolean.
    */
   public AddToCartEvent putSuccess(boolean success) {
      this.attributes.putString(StringTable.get(9015), Boolean.toString(success));
      return this;
   }

   /**
    * BigDecimal.longValue drops any fraction left after scaling. For example, 1.99 becomes 1990000
    * and 0.0000015 becomes 1.
    */
   long toMicros(BigDecimal value) {
      return MICROS_MULTIPLIER.multiply(value).longValue();
   }

   @Override
   String getEventName() {
      return StringTable.get(9016);
   }

   static {
      MICROS_MULTIPLIER = BigDecimal.valueOf(1000000L);
   }
}
