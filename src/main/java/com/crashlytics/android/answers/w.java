package com.crashlytics.android.answers;

import yxoteagt.B;

public class w extends ab<w> {
   @Override
   String a() {
      return B.a(2317);
   }

   public w a(String value) {
      this.d.a(B.a(2316), value);
      return this;
   }
}
