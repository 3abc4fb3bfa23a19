/*
 * Builds a start-checkout event. It stores the item count as a number, the currency as its code,
 * and the total as whole micros.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

import strings.StringTable;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {
   static final BigDecimal MICROS_MULTIPLIER;

   /**
    * Stored as an Integer number rather than a string.
    */
   public StartCheckoutEvent putItemCount(int itemCount) {
      this.attributes.putNumber(StringTable.get(6974), Integer.valueOf(itemCount));
      return this;
   }

   public StartCheckoutEvent putTotalPrice(BigDecimal totalPrice) {
      // The total is stored, as micros, only when validator.isNull returns false for it.
      if(!this.validator.isNull(totalPrice, StringTable.get(6975))) {
         this.attributes.putNumber(StringTable.get(6976), Long.valueOf(this.toMicros(totalPrice)));
      }

      return this;
   }

   public StartCheckoutEvent putCurrency(Currency currency) {
      if(!this.validator.isNull(currency, StringTable.get(6977))) {
         this.attributes.putString(StringTable.get(6978), currency.getCurrencyCode());
      }

      return this;
   }

   /**
    * Scales by one million and drops any fraction; for example, 12.345 becomes 12345000.
    */
   long toMicros(BigDecimal value) {
      return MICROS_MULTIPLIER.multiply(value).longValue();
   }

   @Override
   String getEventName() {
      return StringTable.get(6979);
   }

   static {
      MICROS_MULTIPLIER = BigDecimal.valueOf(1000000L);
   }
}
