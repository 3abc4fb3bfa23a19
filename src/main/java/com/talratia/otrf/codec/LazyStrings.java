/*
 * Holds a fixed set of LazyString constants, each wrapping a raw string that StringTable supplies
 * by index, and turns each into text only when it is first asked for. Field initializers and the
 * static block run in textual order, so StringTable.get is called for ascending indices from 9279
 * to 9503, then the shared cache is created, and only after that are the named aliases at the end
 * bound to entries that already exist. On its first getValue or get call an entry passes its raw
 * value to StringDecoder.decode and stores the result in the static cache, keyed by the LazyString
 * instance; if decoding gives null, the raw value is stored instead. Later calls read the cache.
 * When the decoded and raw values are both null, nothing is stored and getValue returns
 * StringTable.get(5523).
 */
package com.talratia.otrf.codec;

import java.util.concurrent.ConcurrentHashMap;

import strings.StringTable;

/**
 * Final and holding only static members, so callers use it only through its fields. Any first
 * access to one of these fields starts class initialization, which builds every entry at once.
 * Every StringTable lookup therefore happens on that first access, and only the decoding waits
 * until each entry is used.
 */
public final class LazyStrings {

  /**
   * Shared by all LazyString instances. LazyString does not override equals or hashCode, so keys
   * are compared by identity, and two entries wrapping equal strings get separate slots. It is
   * assigned as the last step of the static block, so any getValue call made during class
   * initialization before that step would find null and throw NullPointerException.
   */
  private static ConcurrentHashMap<LazyString, String> cache;

  private static LazyString spareQ;
  private static LazyString spareP;
  private static LazyString spareO;
  private static LazyString spareN;
  private static LazyString spareM;
  private static LazyString spareL;

  /**
   * Initialized by its own declaration, so this entry and the next seven (indices 9279 to 9286)
   * are looked up before the static block runs, and emptyAfter9286 is built right after them.
   */
  public static final LazyString text9279 = new LazyString(StringTable.get(9279));

  public static final LazyString text9280 = new LazyString(StringTable.get(9280));

  public static final LazyString text9281 = new LazyString(StringTable.get(9281));

  public static final LazyString text9282 = new LazyString(StringTable.get(9282));

  public static final LazyString text9283 = new LazyString(StringTable.get(9283));

  public static final LazyString text9284 = new LazyString(StringTable.get(9284));

  public static final LazyString text9285 = new LazyString(StringTable.get(9285));

  public static final LazyString text9286 = new LazyString(StringTable.get(9286));

  /**
   * Built from a literal rather than a table lookup. Like every entry it still goes through
   * StringDecoder.decode on first use, so what getValue returns for it depends on that decoder and
   * not on the literal alone.
   */
  public static final LazyString emptyAfter9286 = new LazyString("");

  /**
   * From here on the entries are blank finals with no initializer. Java requires each to be
   * assigned exactly once in the static block below, so adding or removing a declaration here
   * needs the matching assignment there, or compilation fails.
   */
  public static final LazyString text9288;

  public static final LazyString text9290;

  public static final LazyString text9291;

  public static final LazyString text9292;

  public static final LazyString text9293;

  public static final LazyString text9294;

  public static final LazyString text9295;

  public static final LazyString text9296;

  public static final LazyString text9297;

  public static final LazyString text9298;

  public static final LazyString text9299;

  public static final LazyString text9300;

  public static final LazyString text9301;

  public static final LazyString text9302;

  public static final LazyString text9303;

  public static final LazyString text9304;

  public static final LazyString text9305;

  public static final LazyString text9306;

  public static final LazyString text9307;

  public static final LazyString text9308;

  public static final LazyString text9309;

  public static final LazyString text9310;

  public static final LazyString text9311;

  public static final LazyString text9312;

  /**
   * No field holds index 9313. The static block still calls StringTable.get(9313) just before it
   * assigns this entry, so the lookups keep their ascending order.
   */
  public static final LazyString text9314;

  /**
   * A separate instance from every other literal entry, so it has its own cache slot even though
   * it wraps an equal string.
   */
  public static final LazyString emptyAfter9314;

  public static final LazyString text9315;

  public static final LazyString text9316;

  public static final LazyString emptyAfter9316;

  public static final LazyString text9317;

  public static final LazyString text9318;

  public static final LazyString text9319;

  public static final LazyString text9320;

  public static final LazyString text9321;

  public static final LazyString text9322;

  public static final LazyString text9323;

  public static final LazyString text9324;

  public static final LazyString text9325;

  public static final LazyString text9326;

  public static final LazyString text9327;

  public static final LazyString text9328;

  public static final LazyString text9329;

  public static final LazyString emptyAfter9329;

  public static final LazyString text9330;

  public static final LazyString text9331;

  public static final LazyString text9332;

  public static final LazyString text9333;

  public static final LazyString text9334;

  public static final LazyString emptyAfter9334;

  public static final LazyString text9335;

  public static final LazyString text9336;

  public static final LazyString text9337;

  public static final LazyString text9338;

  public static final LazyString emptyAfter9338;

  public static final LazyString text9339;

  public static final LazyString text9340;

  public static final LazyString text9341;

  public static final LazyString emptyAfter9341;

  public static final LazyString text9342;

  public static final LazyString text9343;

  public static final LazyString emptyAfter9343;

  public static final LazyString text9344;

  public static final LazyString text9345;

  public static final LazyString text9346;

  public static final LazyString text9347;

  public static final LazyString text9348;

  public static final LazyString text9349;

  public static final LazyString text9350;

  public static final LazyString text9351;

  public static final LazyString text9352;

  public static final LazyString text9353;

  public static final LazyString text9354;

  public static final LazyString text9355;

  public static final LazyString text9356;

  public static final LazyString text9357;

  public static final LazyString text9358;

  public static final LazyString text9359;

  public static final LazyString text9360;

  public static final LazyString text9361;

  public static final LazyString text9362;

  public static final LazyString text9363;

  public static final LazyString text9364;

  public static final LazyString text9365;

  public static final LazyString text9366;

  public static final LazyString text9367;

  public static final LazyString text9368;

  public static final LazyString text9369;

  public static final LazyString emptyAfter9369;

  public static final LazyString text9370;

  public static final LazyString text9371;

  public static final LazyString text9372;

  public static final LazyString text9373;

  public static final LazyString text9374;

  public static final LazyString text9375;

  public static final LazyString emptyAfter9375;

  public static final LazyString text9376;

  public static final LazyString text9377;

  public static final LazyString text9378;

  public static final LazyString text9379;

  public static final LazyString text9380;

  public static final LazyString text9381;

  public static final LazyString text9382;

  public static final LazyString text9383;

  public static final LazyString text9384;

  /**
   * Index 9385 has no field; its lookup runs in the static block between text9384 and this entry.
   */
  public static final LazyString text9386;

  public static final LazyString text9387;

  public static final LazyString emptyAfter9387;

  public static final LazyString text9388;

  public static final LazyString text9389;

  public static final LazyString text9390;

  public static final LazyString text9391;

  public static final LazyString text9392;

  public static final LazyString text9393;

  public static final LazyString text9394;

  public static final LazyString text9395;

  public static final LazyString text9396;

  public static final LazyString text9397;

  public static final LazyString emptyAfter9397;

  public static final LazyString text9398;

  public static final LazyString emptyAfter9398;

  public static final LazyString text9399;

  public static final LazyString text9400;

  public static final LazyString text9401;

  public static final LazyString emptyAfter9401;

  public static final LazyString text9402;

  public static final LazyString text9403;

  public static final LazyString emptyAfter9403;

  public static final LazyString text9404;

  public static final LazyString text9405;

  public static final LazyString text9406;

  public static final LazyString text9407;

  public static final LazyString text9408;

  public static final LazyString text9409;

  public static final LazyString text9410;

  public static final LazyString text9411;

  public static final LazyString text9412;

  public static final LazyString emptyAfter9412;

  /**
   * emptyAfter9412 and this entry are two distinct objects, so they are two distinct cache keys
   * and are decoded independently.
   */
  public static final LazyString emptyBefore9413;

  public static final LazyString text9413;

  public static final LazyString text9414;

  public static final LazyString emptyAfter9414;

  public static final LazyString text9415;

  public static final LazyString text9416;

  public static final LazyString text9417;

  public static final LazyString text9418;

  public static final LazyString text9419;

  public static final LazyString emptyAfter9419;

  public static final LazyString text9420;

  public static final LazyString text9421;

  public static final LazyString text9422;

  public static final LazyString text9423;

  public static final LazyString text9424;

  public static final LazyString text9425;

  public static final LazyString text9426;

  public static final LazyString text9427;

  public static final LazyString emptyAfter9427;

  public static final LazyString text9428;

  public static final LazyString text9429;

  public static final LazyString text9430;

  public static final LazyString text9431;

  public static final LazyString text9432;

  public static final LazyString text9433;

  public static final LazyString text9434;

  public static final LazyString text9435;

  public static final LazyString text9436;

  public static final LazyString text9437;

  public static final LazyString text9438;

  public static final LazyString text9439;

  public static final LazyString text9440;

  public static final LazyString text9441;

  public static final LazyString text9442;

  public static final LazyString emptyAfter9442;

  public static final LazyString text9443;

  public static final LazyString text9444;

  public static final LazyString text9445;

  public static final LazyString text9446;

  public static final LazyString text9447;

  public static final LazyString text9448;

  public static final LazyString text9449;

  public static final LazyString text9450;

  public static final LazyString text9451;

  public static final LazyString text9452;

  public static final LazyString text9453;

  public static final LazyString text9454;

  public static final LazyString text9455;

  public static final LazyString emptyAfter9455;

  public static final LazyString text9456;

  public static final LazyString text9457;

  public static final LazyString text9458;

  public static final LazyString text9459;

  public static final LazyString text9460;

  public static final LazyString text9461;

  public static final LazyString text9462;

  public static final LazyString text9463;

  public static final LazyString text9464;

  public static final LazyString emptyAfter9464;

  public static final LazyString text9465;

  public static final LazyString text9466;

  public static final LazyString emptyAfter9466;

  public static final LazyString text9467;

  public static final LazyString text9468;

  public static final LazyString emptyAfter9468;

  /**
   * Index 9469 has no field; its lookup happens just before this assignment in the static block.
   */
  public static final LazyString text9470;

  public static final LazyString text9471;

  public static final LazyString text9472;

  public static final LazyString text9473;

  public static final LazyString text9474;

  public static final LazyString text9475;

  public static final LazyString text9476;

  public static final LazyString text9477;

  public static final LazyString text9478;

  /**
   * Index 9479 has no field, in the same way as 9469 just above.
   */
  public static final LazyString text9480;

  public static final LazyString text9481;

  public static final LazyString text9482;

  public static final LazyString text9483;

  public static final LazyString text9484;

  public static final LazyString text9485;

  public static final LazyString text9486;

  public static final LazyString emptyAfter9486;

  public static final LazyString text9487;

  public static final LazyString text9488;

  public static final LazyString text9489;

  public static final LazyString text9490;

  public static final LazyString text9491;

  public static final LazyString text9492;

  public static final LazyString text9493;

  public static final LazyString text9494;

  public static final LazyString text9495;

  public static final LazyString text9496;

  public static final LazyString text9497;

  public static final LazyString text9498;

  public static final LazyString text9499;

  public static final LazyString text9500;

  public static final LazyString text9501;

  public static final LazyString text9502;

  public static final LazyString text9503;

  /**
   * Wraps one raw string that never changes. The decoded text is kept in the outer class's cache,
   * not in the instance, so the field can stay final and all entries share one map.
   */
  public static final class LazyString {

    /**
     * The constructor accepts any value, null included. Both resolve and getValue test for null
     * before storing, because the cache cannot hold null values.
     */
    private final String value;

    /**
     * Package-private, so other code in com.talratia.otrf.codec can create more entries. Such
     * entries use the same shared cache and, being new objects, never match an existing key.
     */
    LazyString(String value) {
      this.value = value;
    }

    /**
     * Follows the same lookup order as getValue but without the final fallback: cached text first,
     * then decoded text, then the raw value. It returns null when the entry is not cached and both
     * the decoded and raw values are null.
     */
    private String resolve() {
      // containsKey and get are two separate map calls. Nothing in this class removes keys, so a
      // key that containsKey finds is still present when get runs.
      if (cache.containsKey(this)) {
        return cache.get(this);
      }

      // Runs only when the cache has no entry for this instance. Its result is tested only for
      // null, so a decoded empty string is stored and returned like any other.
      String decoded = StringDecoder.decode(value);

      // A non-null decoded string is preferred over the raw value. Once it is stored, later calls
      // take the cache branch above and do not decode again.
      if (decoded != null) {
        cache.put(this, decoded);
        return decoded;
      }

      // ConcurrentHashMap throws NullPointerException when given a null value, so a null raw value
      // is returned without being stored. The next call then misses the cache and decodes again.
      if (value != null) cache.put(this, value);
      return value;
    }

    /** Returns the decoded text, falling back to the raw value, and caches it. */
    public final String getValue() {
      // Repeats resolve's steps inline and then adds a fallback, so it returns null only when
      // StringTable.get(5523) itself returns null.
      String string;
      // Trace for YES, which is text9299. On the first call containsKey is false, so the decoder
      // runs; if it returns a non-null string, that string is stored and returned. A second call
      // takes this branch and returns the same stored string through cache.get.
      if (cache.containsKey(this)) {
        string = cache.get(this);
      } else {
        // Reached only on a cache miss. It is the same decoding step resolve performs, so both
        // methods store the same kind of result for a given entry.
        String decoded = StringDecoder.decode(value);

        if (decoded != null) {
          cache.put(this, decoded);
          string = decoded;
        } else {
          // Storing the raw value when decoding fails means the decoder is not called again for
          // this entry. The exception is a null raw value, which cannot be stored and so is
          // decoded anew on each call.
          if (value != null) cache.put(this, value);
          string = value;
        }
      }

      // The fallback is fetched from the table on every call and never cached. An entry whose
      // decoded and raw values are both null therefore costs one decode and one table lookup each
      // time it is read.
      if (string != null) return string;
      else return StringTable.get(5523);
    }

    /**
     * Same result and caching as getValue, so callers can use either name.
     */
    public final String get() {
      return getValue();
    }
  }

  static {
    // Some entries are built but never stored; the lookups still run in order.
    new LazyString(StringTable.get(9287));
    // Assigned right after the lookup for 9287, whose result is not kept. Results are also dropped
    // for 9289, 9313, 9385, 9469 and 9479.
    text9288 = new LazyString(StringTable.get(9288));
    // The object made here is discarded at once, so it can never become a cache key. Only the
    // StringTable.get(9289) call it triggers is left.
    new LazyString(StringTable.get(9289));
    text9290 = new LazyString(StringTable.get(9290));
    text9291 = new LazyString(StringTable.get(9291));
    text9292 = new LazyString(StringTable.get(9292));
    text9293 = new LazyString(StringTable.get(9293));
    text9294 = new LazyString(StringTable.get(9294));
    text9295 = new LazyString(StringTable.get(9295));
    text9296 = new LazyString(StringTable.get(9296));
    text9297 = new LazyString(StringTable.get(9297));
    text9298 = new LazyString(StringTable.get(9298));
    text9299 = new LazyString(StringTable.get(9299));
    text9300 = new LazyString(StringTable.get(9300));
    text9301 = new LazyString(StringTable.get(9301));
    text9302 = new LazyString(StringTable.get(9302));
    text9303 = new LazyString(StringTable.get(9303));
    text9304 = new LazyString(StringTable.get(9304));
    text9305 = new LazyString(StringTable.get(9305));
    text9306 = new LazyString(StringTable.get(9306));
    text9307 = new LazyString(StringTable.get(9307));
    text9308 = new LazyString(StringTable.get(9308));
    text9309 = new LazyString(StringTable.get(9309));
    text9310 = new LazyString(StringTable.get(9310));
    text9311 = new LazyString(StringTable.get(9311));
    text9312 = new LazyString(StringTable.get(9312));
    // Same pattern for index 9313: the lookup happens and its result has no field.
    new LazyString(StringTable.get(9313));
    text9314 = new LazyString(StringTable.get(9314));
    // Literal entries sit between table lookups without shifting any index. The index each lookup
    // uses comes only from the number passed to StringTable.get, not from where the statement
    // stands.
    emptyAfter9314 = new LazyString("");
    text9315 = new LazyString(StringTable.get(9315));
    text9316 = new LazyString(StringTable.get(9316));
    emptyAfter9316 = new LazyString("");
    text9317 = new LazyString(StringTable.get(9317));
    text9318 = new LazyString(StringTable.get(9318));
    text9319 = new LazyString(StringTable.get(9319));
    text9320 = new LazyString(StringTable.get(9320));
    text9321 = new LazyString(StringTable.get(9321));
    text9322 = new LazyString(StringTable.get(9322));
    text9323 = new LazyString(StringTable.get(9323));
    text9324 = new LazyString(StringTable.get(9324));
    text9325 = new LazyString(StringTable.get(9325));
    text9326 = new LazyString(StringTable.get(9326));
    text9327 = new LazyString(StringTable.get(9327));
    text9328 = new LazyString(StringTable.get(9328));
    text9329 = new LazyString(StringTable.get(9329));
    emptyAfter9329 = new LazyString("");
    text9330 = new LazyString(StringTable.get(9330));
    text9331 = new LazyString(StringTable.get(9331));
    text9332 = new LazyString(StringTable.get(9332));
    text9333 = new LazyString(StringTable.get(9333));
    text9334 = new LazyString(StringTable.get(9334));
    emptyAfter9334 = new LazyString("");
    text9335 = new LazyString(StringTable.get(9335));
    text9336 = new LazyString(StringTable.get(9336));
    text9337 = new LazyString(StringTable.get(9337));
    text9338 = new LazyString(StringTable.get(9338));
    emptyAfter9338 = new LazyString("");
    text9339 = new LazyString(StringTable.get(9339));
    text9340 = new LazyString(StringTable.get(9340));
    text9341 = new LazyString(StringTable.get(9341));
    emptyAfter9341 = new LazyString("");
    text9342 = new LazyString(StringTable.get(9342));
    text9343 = new LazyString(StringTable.get(9343));
    emptyAfter9343 = new LazyString("");
    text9344 = new LazyString(StringTable.get(9344));
    text9345 = new LazyString(StringTable.get(9345));
    text9346 = new LazyString(StringTable.get(9346));
    text9347 = new LazyString(StringTable.get(9347));
    text9348 = new LazyString(StringTable.get(9348));
    text9349 = new LazyString(StringTable.get(9349));
    text9350 = new LazyString(StringTable.get(9350));
    text9351 = new LazyString(StringTable.get(9351));
    text9352 = new LazyString(StringTable.get(9352));
    text9353 = new LazyString(StringTable.get(9353));
    text9354 = new LazyString(StringTable.get(9354));
    text9355 = new LazyString(StringTable.get(9355));
    text9356 = new LazyString(StringTable.get(9356));
    text9357 = new LazyString(StringTable.get(9357));
    text9358 = new LazyString(StringTable.get(9358));
    text9359 = new LazyString(StringTable.get(9359));
    text9360 = new LazyString(StringTable.get(9360));
    text9361 = new LazyString(StringTable.get(9361));
    text9362 = new LazyString(StringTable.get(9362));
    text9363 = new LazyString(StringTable.get(9363));
    text9364 = new LazyString(StringTable.get(9364));
    text9365 = new LazyString(StringTable.get(9365));
    text9366 = new LazyString(StringTable.get(9366));
    text9367 = new LazyString(StringTable.get(9367));
    text9368 = new LazyString(StringTable.get(9368));
    text9369 = new LazyString(StringTable.get(9369));
    emptyAfter9369 = new LazyString("");
    text9370 = new LazyString(StringTable.get(9370));
    text9371 = new LazyString(StringTable.get(9371));
    text9372 = new LazyString(StringTable.get(9372));
    text9373 = new LazyString(StringTable.get(9373));
    text9374 = new LazyString(StringTable.get(9374));
    text9375 = new LazyString(StringTable.get(9375));
    emptyAfter9375 = new LazyString("");
    text9376 = new LazyString(StringTable.get(9376));
    text9377 = new LazyString(StringTable.get(9377));
    text9378 = new LazyString(StringTable.get(9378));
    text9379 = new LazyString(StringTable.get(9379));
    text9380 = new LazyString(StringTable.get(9380));
    text9381 = new LazyString(StringTable.get(9381));
    text9382 = new LazyString(StringTable.get(9382));
    text9383 = new LazyString(StringTable.get(9383));
    text9384 = new LazyString(StringTable.get(9384));
    // Same pattern for index 9385, placed between text9384 and text9386 so the lookups stay
    // ascending.
    new LazyString(StringTable.get(9385));
    text9386 = new LazyString(StringTable.get(9386));
    text9387 = new LazyString(StringTable.get(9387));
    emptyAfter9387 = new LazyString("");
    text9388 = new LazyString(StringTable.get(9388));
    text9389 = new LazyString(StringTable.get(9389));
    text9390 = new LazyString(StringTable.get(9390));
    text9391 = new LazyString(StringTable.get(9391));
    text9392 = new LazyString(StringTable.get(9392));
    text9393 = new LazyString(StringTable.get(9393));
    text9394 = new LazyString(StringTable.get(9394));
    text9395 = new LazyString(StringTable.get(9395));
    text9396 = new LazyString(StringTable.get(9396));
    text9397 = new LazyString(StringTable.get(9397));
    emptyAfter9397 = new LazyString("");
    text9398 = new LazyString(StringTable.get(9398));
    emptyAfter9398 = new LazyString("");
    text9399 = new LazyString(StringTable.get(9399));
    text9400 = new LazyString(StringTable.get(9400));
    text9401 = new LazyString(StringTable.get(9401));
    emptyAfter9401 = new LazyString("");
    text9402 = new LazyString(StringTable.get(9402));
    text9403 = new LazyString(StringTable.get(9403));
    emptyAfter9403 = new LazyString("");
    text9404 = new LazyString(StringTable.get(9404));
    text9405 = new LazyString(StringTable.get(9405));
    text9406 = new LazyString(StringTable.get(9406));
    text9407 = new LazyString(StringTable.get(9407));
    text9408 = new LazyString(StringTable.get(9408));
    text9409 = new LazyString(StringTable.get(9409));
    text9410 = new LazyString(StringTable.get(9410));
    text9411 = new LazyString(StringTable.get(9411));
    text9412 = new LazyString(StringTable.get(9412));
    emptyAfter9412 = new LazyString("");
    // Two literal entries in a row, each its own object and therefore its own cache key.
    emptyBefore9413 = new LazyString("");
    text9413 = new LazyString(StringTable.get(9413));
    text9414 = new LazyString(StringTable.get(9414));
    emptyAfter9414 = new LazyString("");
    text9415 = new LazyString(StringTable.get(9415));
    text9416 = new LazyString(StringTable.get(9416));
    text9417 = new LazyString(StringTable.get(9417));
    text9418 = new LazyString(StringTable.get(9418));
    text9419 = new LazyString(StringTable.get(9419));
    emptyAfter9419 = new LazyString("");
    text9420 = new LazyString(StringTable.get(9420));
    text9421 = new LazyString(StringTable.get(9421));
    text9422 = new LazyString(StringTable.get(9422));
    text9423 = new LazyString(StringTable.get(9423));
    text9424 = new LazyString(StringTable.get(9424));
    text9425 = new LazyString(StringTable.get(9425));
    text9426 = new LazyString(StringTable.get(9426));
    text9427 = new LazyString(StringTable.get(9427));
    emptyAfter9427 = new LazyString("");
    text9428 = new LazyString(StringTable.get(9428));
    text9429 = new LazyString(StringTable.get(9429));
    text9430 = new LazyString(StringTable.get(9430));
    text9431 = new LazyString(StringTable.get(9431));
    text9432 = new LazyString(StringTable.get(9432));
    text9433 = new LazyString(StringTable.get(9433));
    text9434 = new LazyString(StringTable.get(9434));
    text9435 = new LazyString(StringTable.get(9435));
    text9436 = new LazyString(StringTable.get(9436));
    text9437 = new LazyString(StringTable.get(9437));
    text9438 = new LazyString(StringTable.get(9438));
    text9439 = new LazyString(StringTable.get(9439));
    text9440 = new LazyString(StringTable.get(9440));
    text9441 = new LazyString(StringTable.get(9441));
    text9442 = new LazyString(StringTable.get(9442));
    emptyAfter9442 = new LazyString("");
    text9443 = new LazyString(StringTable.get(9443));
    text9444 = new LazyString(StringTable.get(9444));
    text9445 = new LazyString(StringTable.get(9445));
    text9446 = new LazyString(StringTable.get(9446));
    text9447 = new LazyString(StringTable.get(9447));
    text9448 = new LazyString(StringTable.get(9448));
    text9449 = new LazyString(StringTable.get(9449));
    text9450 = new LazyString(StringTable.get(9450));
    text9451 = new LazyString(StringTable.get(9451));
    text9452 = new LazyString(StringTable.get(9452));
    text9453 = new LazyString(StringTable.get(9453));
    text9454 = new LazyString(StringTable.get(9454));
    text9455 = new LazyString(StringTable.get(9455));
    emptyAfter9455 = new LazyString("");
    text9456 = new LazyString(StringTable.get(9456));
    text9457 = new LazyString(StringTable.get(9457));
    text9458 = new LazyString(StringTable.get(9458));
    text9459 = new LazyString(StringTable.get(9459));
    text9460 = new LazyString(StringTable.get(9460));
    text9461 = new LazyString(StringTable.get(9461));
    text9462 = new LazyString(StringTable.get(9462));
    text9463 = new LazyString(StringTable.get(9463));
    text9464 = new LazyString(StringTable.get(9464));
    emptyAfter9464 = new LazyString("");
    text9465 = new LazyString(StringTable.get(9465));
    text9466 = new LazyString(StringTable.get(9466));
    emptyAfter9466 = new LazyString("");
    text9467 = new LazyString(StringTable.get(9467));
    text9468 = new LazyString(StringTable.get(9468));
    emptyAfter9468 = new LazyString("");
    // Same pattern for index 9469, placed after emptyAfter9468 and before text9470.
    new LazyString(StringTable.get(9469));
    text9470 = new LazyString(StringTable.get(9470));
    text9471 = new LazyString(StringTable.get(9471));
    text9472 = new LazyString(StringTable.get(9472));
    text9473 = new LazyString(StringTable.get(9473));
    text9474 = new LazyString(StringTable.get(9474));
    text9475 = new LazyString(StringTable.get(9475));
    text9476 = new LazyString(StringTable.get(9476));
    text9477 = new LazyString(StringTable.get(9477));
    text9478 = new LazyString(StringTable.get(9478));
    // Same pattern for index 9479, the last index in the block whose result has no field.
    new LazyString(StringTable.get(9479));
    text9480 = new LazyString(StringTable.get(9480));
    text9481 = new LazyString(StringTable.get(9481));
    text9482 = new LazyString(StringTable.get(9482));
    text9483 = new LazyString(StringTable.get(9483));
    text9484 = new LazyString(StringTable.get(9484));
    text9485 = new LazyString(StringTable.get(9485));
    text9486 = new LazyString(StringTable.get(9486));
    emptyAfter9486 = new LazyString("");
    text9487 = new LazyString(StringTable.get(9487));
    text9488 = new LazyString(StringTable.get(9488));
    text9489 = new LazyString(StringTable.get(9489));
    text9490 = new LazyString(StringTable.get(9490));
    text9491 = new LazyString(StringTable.get(9491));
    text9492 = new LazyString(StringTable.get(9492));
    text9493 = new LazyString(StringTable.get(9493));
    text9494 = new LazyString(StringTable.get(9494));
    text9495 = new LazyString(StringTable.get(9495));
    text9496 = new LazyString(StringTable.get(9496));
    text9497 = new LazyString(StringTable.get(9497));
    text9498 = new LazyString(StringTable.get(9498));
    text9499 = new LazyString(StringTable.get(9499));
    text9500 = new LazyString(StringTable.get(9500));
    text9501 = new LazyString(StringTable.get(9501));
    text9502 = new LazyString(StringTable.get(9502));
    text9503 = new LazyString(StringTable.get(9503));
    // Runs after every entry exists and before the alias fields below are initialized. No
    // constructor call touches the cache, so building entries earlier in the block does not need
    // it.
    cache = new ConcurrentHashMap<LazyString, String>();
  }

  // Names that the callers use, as aliases of unused numbered entries in order of first use; which entry
  // each name stands for can't be told without the data. CertificateType and CERTIFICATE_TYPE are one entry.
  public static final LazyString accountTypesLabel = text9279;
  /**
   * Each alias is the same object as its numbered field, not a copy, so getValue through either
   * name uses one cache slot. For example, after text9280.getValue() has stored a decoded string,
   * accountNamesLabel.getValue() returns it without decoding again.
   */
  public static final LazyString accountNamesLabel = text9280;
  /**
   * These aliases follow the static block because initializers run in textual order. Placed above
   * the block, they would read blank finals before assignment, which Java rejects at compile time.
   */
  public static final LazyString LOG_SERIAL_RESTRICTED = text9281;
  public static final LazyString LOG_DRM_ID = text9282;
  public static final LazyString LOG_DEVICE_ID = text9283;
  public static final LazyString CHARSET = text9284;
  public static final LazyString LOG_SERIAL = text9285;
  public static final LazyString LOG_DEVICE_ID_FAILED = text9286;
  /**
   * Index 9287 has no field, so the aliases move from text9286 straight to text9288, and then on
   * to text9290.
   */
  public static final LazyString LOG_DRM_ERROR = text9288;
  public static final LazyString QUERIED_PACKAGE = text9290;
  public static final LazyString LOG_PACKAGE_NOT_FOUND = text9291;
  public static final LazyString LOG_PACKAGE_VERSION_FORMAT = text9292;
  public static final LazyString LOG_PERMISSION_MISSING = text9293;
  public static final LazyString REFLECTED_PROPERTIES_CLASS = text9294;
  public static final LazyString GUARDED_PROPERTY_KEY = text9295;
  public static final LazyString LOG_PROPERTY_ERROR = text9296;
  public static final LazyString DEFAULTED_PROPERTY_KEY = text9297;
  public static final LazyString LOG_NO_KEYGUARD = text9298;
  public static final LazyString YES = text9299;
  public static final LazyString NO = text9300;
  public static final LazyString FINGERPRINT_PERMISSION = text9301;
  public static final LazyString LOG_NO_FINGERPRINT_MANAGER = text9302;
  /**
   * Jumps from text9302 to text9316, so entries 9303 to 9315 have no alias here, though each was
   * still built in the static block.
   */
  public static final LazyString LEGACY_CHECK_CLASS = text9316;
  public static final LazyString LEGACY_RESULT_METHOD = text9317;
  public static final LazyString STATUS_SOMETHING = text9318;
  public static final LazyString STATUS_NUMERIC = text9319;
  public static final LazyString STATUS_ALPHABETIC = text9320;
  public static final LazyString STATUS_BIOMETRIC_WEAK = text9321;
  public static final LazyString LEGACY_CHECK_METHOD = text9322;
  public static final LazyString LEGACY_CHECK_TRUE = text9323;
  public static final LazyString LEGACY_CHECK_FALSE = text9324;
  /**
   * text9325, between LEGACY_CHECK_FALSE and LOCK_SECURE, has no alias here.
   */
  public static final LazyString LOCK_SECURE = text9326;
  public static final LazyString LOCK_NOT_SECURE = text9327;
  public static final LazyString LOG_NO_POWER_MANAGER = text9328;
  public static final LazyString BATTERY_CHANGED_ACTION = text9329;
  public static final LazyString EXTRA_LEVEL = text9330;
  public static final LazyString EXTRA_SCALE = text9331;
  public static final LazyString LOG_BATTERY_ERROR = text9332;
  public static final LazyString EXTRA_CHARGE_STATUS = text9333;
  public static final LazyString BLUETOOTH_PERMISSION_NEW = text9334;
  public static final LazyString BLUETOOTH_PERMISSION_LEGACY = text9335;
  public static final LazyString NAME_SETTING_KEY = text9336;
  public static final LazyString LOG_NAME_FROM_SETTINGS = text9337;
  public static final LazyString LOG_NAME_ERROR = text9338;
  public static final LazyString LOG_BLUETOOTH_NAME = text9339;
  public static final LazyString LOG_CAMERA_PERMISSION_MISSING = text9340;
  public static final LazyString LOG_CAMERA_ERROR = text9341;
  public static final LazyString LOG_LEGACY_CAMERA_RESOLUTION = text9342;
  /**
   * text9343 has no alias, and neither do text9346 to text9348, which fall between
   * LOG_CAMERA_ARGUMENT_ERROR and LOG_CAMERA2_RESOLUTION.
   */
  public static final LazyString LOG_CAMERA_ACCESS_ERROR = text9344;
  public static final LazyString LOG_CAMERA_ARGUMENT_ERROR = text9345;
  public static final LazyString LOG_CAMERA2_RESOLUTION = text9349;
  public static final LazyString LOG_CAMERA_RESOLUTION = text9350;
  public static final LazyString LOG_NO_BRIGHTNESS = text9351;
  public static final LazyString BATTERY_SERVICE_NAME = text9352;
  public static final LazyString EXTRA_HEALTH = text9354;
  public static final LazyString EXTRA_STATUS = text9355;
  public static final LazyString EXTRA_PLUGGED = text9356;
  public static final LazyString CPU_USAGE_CLASS = text9357;
  public static final LazyString CPU_UPDATE_METHOD = text9358;
  public static final LazyString CPU_USAGE_METHOD = text9359;
  /**
   * text9360 to text9362 have no alias, so the CPU names jump from CPU_USAGE_METHOD to
   * LOG_CPU_REFLECT_ERROR.
   */
  public static final LazyString LOG_CPU_REFLECT_ERROR = text9363;
  public static final LazyString TOP_COMMAND = text9364;
  public static final LazyString TOP_ARGUMENT = text9365;
  public static final LazyString LOG_CPU_READ_ERROR = text9366;
  public static final LazyString LOG_CPU_CLOSE_ERROR = text9367;
  public static final LazyString SINGLETON_CLASS = text9368;
  public static final LazyString SINGLETON_GETTER = text9369;
  public static final LazyString SINGLETON_MAP_FIELD = text9370;
  /**
   * text9371 to text9377 have no alias between SINGLETON_MAP_FIELD and this name.
   */
  public static final LazyString LOG_MAP_SIZE_ERROR = text9378;
  public static final LazyString PACKAGE_MANAGER_TARGET = text9379;
  public static final LazyString PACKAGE_MANAGER_FIELD = text9380;
  public static final LazyString SINGLETON_PROXY_GETTER = text9381;
  public static final LazyString SERVICE_CLASS = text9382;
  public static final LazyString SERVICE_GETTER = text9383;
  public static final LazyString LOG_UNKNOWN_TARGET = text9384;
  public static final LazyString LOG_PROXY_CHECK_ERROR = text9386;
  public static final LazyString IDENTIFIER_CLASS = text9387;
  public static final LazyString IDENTIFIER_FACTORY_METHOD = text9388;
  public static final LazyString IDENTIFIER_GETTER = text9389;
  public static final LazyString LOG_IDENTIFIER = text9390;
  public static final LazyString LOG_IDENTIFIER_ERROR = text9391;
  public static final LazyString LOG_VERSION_CODE = text9392;
  public static final LazyString LOG_VERSION_NAME = text9393;
  public static final LazyString LOG_PROFILE_OWNER_SUFFIX = text9394;
  public static final LazyString LOG_SDK_TOO_LOW_PREFIX = text9395;
  public static final LazyString LOG_SDK_TOO_LOW_SUFFIX = text9396;
  public static final LazyString LOG_UPDATE_ERROR = text9397;
  public static final LazyString LOG_UPDATE_STATUS = text9398;
  public static final LazyString IFACE_NAME_KEY = text9399;
  public static final LazyString IFACE_UP_KEY = text9400;
  public static final LazyString IFACE_DISPLAY_NAME_KEY = text9401;
  public static final LazyString IFACE_VIRTUAL_KEY = text9402;
  public static final LazyString IFACE_MTU_KEY = text9403;
  public static final LazyString IFACE_P2P_KEY = text9404;
  /**
   * text9405 has no alias, so IFACE_P2P_KEY is followed directly by IFACE_MAC_KEY.
   */
  public static final LazyString IFACE_MAC_KEY = text9406;
  public static final LazyString IFACE_INDEX_KEY = text9407;
  public static final LazyString IFACE_PARENT_INDEX_KEY = text9408;
  public static final LazyString IFACE_ADDRESS_KEY = text9409;
  public static final LazyString IFACE_ADDRESS_COUNT_KEY = text9410;
  /**
   * text9411 and text9412 have no alias; the interface names resume at text9413.
   */
  public static final LazyString LOG_IFACE_ERROR = text9413;
  public static final LazyString LOG_IFACE_DONE = text9414;
  public static final LazyString LOG_SIGNATURE_ERROR = text9415;
  public static final LazyString CERTIFICATE_TYPE = text9416;
  public static final LazyString LOG_CERTIFICATE_ERROR = text9417;
  public static final LazyString LOG_DIGEST_ERROR = text9418;
  /**
   * text9419 has no alias, sitting between LOG_DIGEST_ERROR and DIGEST_ALGORITHM.
   */
  public static final LazyString DIGEST_ALGORITHM = text9420;
  public static final LazyString DETAIL_DIGEST_ALGORITHM = text9421;
  public static final LazyString ISSUER_PREFIX = text9422;
  public static final LazyString SUBJECT_PREFIX = text9423;
  public static final LazyString LOG_SIGNATURE_DETAILS_ERROR = text9424;
  public static final LazyString LOG_AVAILABLE_STORAGE_ERROR = text9425;
  public static final LazyString LOG_TOTAL_STORAGE_ERROR = text9426;
  public static final LazyString LOG_VOLUME_NAMES_ERROR = text9427;
  public static final LazyString LOG_MEDIA_VERSION_ERROR = text9428;
  public static final LazyString LOG_GENERATION_ERROR = text9429;
  public static final LazyString LOG_GENERATION_TEXT_ERROR = text9430;
  public static final LazyString appInfoErrorPrefix = text9431;
  public static final LazyString externalStorageErrorPrefix = text9432;
  public static final LazyString externalFilesErrorPrefix = text9433;
  public static final LazyString mkdirsErrorPrefix = text9434;
  public static final LazyString packageInfoErrorPrefix = text9435;
  public static final LazyString assetsPrefix = text9436;
  public static final LazyString rawPrefix = text9437;
  public static final LazyString xmlPrefix = text9438;
  public static final LazyString nullArgumentsMessage = text9439;
  public static final LazyString defaultXmlPath = text9440;
  public static final LazyString resourcesNotFoundPrefix = text9441;
  public static final LazyString rawNotFoundPrefix = text9442;
  public static final LazyString unsupportedPathPrefix = text9443;
  public static final LazyString openXmlErrorPrefix = text9444;
  public static final LazyString targetTagName = text9445;
  public static final LazyString targetAttributeName = text9446;
  public static final LazyString parseIoErrorPrefix = text9447;
  public static final LazyString parseErrorPrefix = text9448;
  public static final LazyString libraryFileName = text9449;
  public static final LazyString defaultPackageName = text9450;
  public static final LazyString systemResourceName = text9451;
  public static final LazyString libraryPackageErrorPrefix = text9452;
  public static final LazyString installerNotFoundLabel = text9453;
  public static final LazyString installerErrorLabel = text9454;
  public static final LazyString zipLogPrefix = text9455;
  public static final LazyString zipEnabledMessage = text9456;
  public static final LazyString openingApkMessage = text9457;
  public static final LazyString zipOpenErrorPrefix = text9458;
  public static final LazyString zipEntryErrorPrefix = text9459;
  public static final LazyString invalidPathMessage = text9460;
  public static final LazyString resourceXmlErrorPrefix = text9461;
  public static final LazyString nullManagerMessage = text9462;
  public static final LazyString nullResourcesMessage = text9463;
  public static final LazyString emptyPackageMessage = text9464;
  public static final LazyString requestFormat = text9465;
  public static final LazyString stateFormat = text9466;
  public static final LazyString zipDisabledMessage = text9467;
  public static final LazyString contextCheckMethodName = text9468;
  public static final LazyString appOpsOpMethodName = text9470;
  public static final LazyString contextServiceFieldName = text9471;
  public static final LazyString contextServiceMethodName = text9472;
  public static final LazyString appOpsCheckMethodName = text9473;
  public static final LazyString phoneNumberCharset = text9474;
  public static final LazyString fallbackLocationPermission = text9475;
  public static final LazyString operatorInfoLogPrefix = text9476;
  public static final LazyString rejectedBssidMessage = text9477;
  public static final LazyString decodeErrorPrefix = text9478;
  public static final LazyString decodeFailurePrefix = text9480;
  public static final LazyString valueErrorPrefix = text9481;
  public static final LazyString serializeIoErrorPrefix = text9482;
  public static final LazyString serializeParserErrorPrefix = text9483;
  public static final LazyString fallbackXml = text9484;
  public static final LazyString fallbackParserErrorPrefix = text9485;
  public static final LazyString serializableValueText = text9486;
  public static final LazyString AccessibilityErrorFormat = text9487;
  /**
   * Assigned from CERTIFICATE_TYPE rather than from a numbered field. This works only because
   * CERTIFICATE_TYPE is declared and initialized above; reversing their order would be an illegal
   * forward reference.
   */
  public static final LazyString CertificateType = CERTIFICATE_TYPE;
  public static final LazyString PackageErrorFormat = text9488;
  public static final LazyString FallbackMessage = text9489;
  public static final LazyString PackageInfoKey = text9490;
  public static final LazyString TelephonyKey = text9491;
  public static final LazyString CertificateKey = text9492;
  public static final LazyString BuildKey = text9493;
  /**
   * The last alias. Entries text9495 to text9503 have no alias here, but they are still built
   * during class initialization and keep their place in the lookup order.
   */
  public static final LazyString AccessibilityKey = text9494;
}
