/*
 * Builds a purchase event from chained put calls. Text attributes are stored as given, the
 * currency as its code, and the price as whole micros.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

import strings.StringTable;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {
   /**
    * Set to one million in the static block. toMicros scales a price by it, so 4.50 becomes
    * 4500000.
    */
   static final BigDecimal MICROS_MULTIPLIER;

   public PurchaseEvent putItemId(String itemId) {
      this.attributes.putString(StringTable.get(921), itemId);
      return this;
   }

   public PurchaseEvent putItemName(String itemName) {
      this.attributes.putString(StringTable.get(927), itemName);
      return this;
   }

   public PurchaseEvent putItemType(String itemType) {
      this.attributes.putString(StringTable.get(928), itemType);
      return this;
   }

   public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
      // The price is stored, as micros, only when validator.isNull returns false for it. Otherwise nothing
      // is stored.
      if(!this.validator.isNull(itemPrice, StringTable.get(922))) {
         this.attributes.putNumber(StringTable.get(923), Long.valueOf(this.toMicros(itemPrice)));
      }

      return this;
   }

   public PurchaseEvent putCurrency(Currency currency) {
      // Nothing is stored when validator.isNull reports the currency as null.
      if(!this.validator.isNull(currency, StringTable.get(924))) {
         this.attributes.putString(StringTable.get(925), currency.getCurrencyCode());
      }

      return this;
   }

   /**
    * longValue truncates any remaining fraction; for example, 0.0000019 becomes 1.
    */
   long toMicros(BigDecimal value) {
      return MICROS_MULTIPLIER.multiply(value).longValue();
   }

   @Override
   String getEventName() {
      return StringTable.get(926);
   }

   static {
      MICROS_MULTIPLIER = BigDecimal.valueOf(1000000L);
   }
}
