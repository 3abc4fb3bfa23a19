package com.crashlytics.android.answers;

class x implements q {
   @Override
   public boolean a(am event) {
      return false;
   }
}
