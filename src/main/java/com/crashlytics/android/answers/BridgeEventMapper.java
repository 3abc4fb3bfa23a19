/*
 * Converts a SessionEvent into a BridgeEvent. map treats an event as predefined when it has a
 * predefined name and as custom when it has a custom type, and returns null when it is neither.
 * Predefined events get renamed and converted attributes from mapPredefinedAttributes and a name
 * from mapEventName. Custom events get a sanitized name. In both cases the custom attributes pass
 * through putAttributes. Apart from one constant set, the class keeps no state.
 */
package com.crashlytics.android.answers;

import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import yxoteagt.B;

public class BridgeEventMapper {
   // Names that are only prefixed instead of being sanitized.
   private static final Set<String> PREFIXED_NAMES = new HashSet(Arrays.asList(new String[]{B.a(2091), B.a(2092), B.a(2093), B.a(2094), B.a(2095), B.a(2096), B.a(2097), B.a(2098), B.a(2099), B.a(2100), B.a(2101), B.a(2102), B.a(2103), B.a(2104), B.a(2105), B.a(2106), B.a(2107), B.a(2108), B.a(2109), B.a(2110), B.a(2111), B.a(2112), B.a(2113), B.a(2114), B.a(2115), B.a(2116)}));

   /**
    * Null or empty gives one fixed name. A name in PREFIXED_NAMES, checked in its raw form, only
    * gains a prefix and is neither rewritten nor shortened. Any other name has every regex match
    * replaced, gains a prefix when it then starts with one of three fixed prefixes or a
    * non-letter, and is cut to 40 characters.
    */
   private String sanitizeName(String name) {
      String result;
      if (name != null && name.length() != 0) {
         if (!PREFIXED_NAMES.contains(name)) {
            result = name.replaceAll(B.a(2118), B.a(2119));
            if (result.startsWith(B.a(2120)) || result.startsWith(B.a(2121)) || result.startsWith(B.a(2122)) || !Character.isLetter(result.charAt(0))) {
               result = B.a(2123) + result;
            }

            // The cut follows prefixing, so any prefix counts toward the limit: a 45-character
            // result keeps its first 40 characters.
            if (result.length() > 40) {
               result = result.substring(0, 40);
            }
         } else {
            result = B.a(2117) + name;
         }
      } else {
         result = B.a(2124);
      }

      return result;
   }

   /**
    * Same steps as sanitizeName, with its own replacement, prefix and fallback strings and no set
    * of names exempt from rewriting.
    */
   private String sanitizeKey(String key) {
      String result;
      if (key != null && key.length() != 0) {
         result = key.replaceAll(B.a(2234), B.a(2235));
         if (result.startsWith(B.a(2236)) || result.startsWith(B.a(2237)) || result.startsWith(B.a(2238)) || !Character.isLetter(result.charAt(0))) {
            result = B.a(2239) + result;
         }

         if (result.length() > 40) {
            result = result.substring(0, 40);
         }
      } else {
         result = B.a(2240);
      }

      return result;
   }

   // Known names are mapped by hash code first, then checked for equality; others are sanitized.
   private String mapEventName(String eventName, boolean alternate) {
      // With alternate set, three names are looked up in a separate table first. Unmatched names,
      // and every name when alternate is false, go on to the main table.
      if (alternate) {
         int hashCode = eventName.hashCode();
         byte index;
         // The hash code only picks a candidate and equals decides, so a different string with the
         // same hash ends with index -1 and falls through.
         if (hashCode != -902468296) {
            if (hashCode != 103149417) {
               if (hashCode == 1743324417 && eventName.equals(B.a(2125))) {
                  index = 0;
               } else {
                  index = -1;
               }
            } else if (eventName.equals(B.a(2126))) {
               index = 2;
            } else {
               index = -1;
            }
         } else if (eventName.equals(B.a(2127))) {
            index = 1;
         } else {
            index = -1;
         }

         switch(index) {
         case 0:
            return B.a(2130);
         case 1:
            return B.a(2129);
         case 2:
            return B.a(2128);
         default:
            break;
         }
      }

      // Main table of twelve names. A hash match whose text differs breaks out and is sanitized
      // like any unknown name.
      switch(eventName.hashCode()) {
      case -2131650889:
         if (eventName.equals(B.a(2142))) {
            return B.a(2143);
         }
         break;
      case -1183699191:
         if (eventName.equals(B.a(2141))) {
            return B.a(2145);
         }
         break;
      case -938102371:
         if (eventName.equals(B.a(2140))) {
            return B.a(2148);
         }
         break;
      case -906336856:
         if (eventName.equals(B.a(2139))) {
            return B.a(2150);
         }
         break;
      case -902468296:
         if (eventName.equals(B.a(2138))) {
            return B.a(2147);
         }
         break;
      case -389087554:
         if (eventName.equals(B.a(2137))) {
            return B.a(2151);
         }
         break;
      case 23457852:
         if (eventName.equals(B.a(2136))) {
            return B.a(2153);
         }
         break;
      case 103149417:
         if (eventName.equals(B.a(2135))) {
            return B.a(2146);
         }
         break;
      case 109400031:
         if (eventName.equals(B.a(2134))) {
            return B.a(2149);
         }
         break;
      case 196004670:
         if (eventName.equals(B.a(2133))) {
            return B.a(2144);
         }
         break;
      case 1664021448:
         if (eventName.equals(B.a(2132))) {
            return B.a(2152);
         }
         break;
      case 1743324417:
         if (eventName.equals(B.a(2131))) {
            return B.a(2154);
         }
         break;
      default:
         break;
      }

      // Only unknown names are sanitized; mapped names are returned unchanged and skip the
      // 40-character cut.
      return this.sanitizeName(eventName);
   }

   /**
    * The first branch whose name equals event.predefinedName copies that kind's attributes under
    * new keys; a name matching no branch adds no predefined attributes. Custom attributes are
    * added last in every case.
    */
   private Bundle mapPredefinedAttributes(SessionEvent event) {
      Bundle bundle = new Bundle();
      if (B.a(2155).equals(event.predefinedName)) {
         // A missing attribute gives null and putIfPresent skips it; a value of another type than
         // the cast throws ClassCastException.
         this.putIfPresent(bundle, B.a(2156), (String)event.predefinedAttributes.get(B.a(2157)));
         this.putIfPresent(bundle, B.a(2158), (String)event.predefinedAttributes.get(B.a(2159)));
         this.putIfPresent(bundle, B.a(2160), (String)event.predefinedAttributes.get(B.a(2161)));
         this.putIfPresent(bundle, B.a(2162), this.microsToDouble(event.predefinedAttributes.get(B.a(2163))));
         this.putIfPresent(bundle, B.a(2164), (String)event.predefinedAttributes.get(B.a(2165)));
      } else if (B.a(2166).equals(event.predefinedName)) {
         this.putIfPresent(bundle, B.a(2167), (String)event.predefinedAttributes.get(B.a(2168)));
         this.putIfPresent(bundle, B.a(2169), (String)event.predefinedAttributes.get(B.a(2170)));
         this.putIfPresent(bundle, B.a(2171), (String)event.predefinedAttributes.get(B.a(2172)));
         this.putIfPresent(bundle, B.a(2173), this.microsToDouble(event.predefinedAttributes.get(B.a(2174))));
         this.putIfPresent(bundle, B.a(2175), this.microsToDouble(event.predefinedAttributes.get(B.a(2176))));
         this.putIfPresent(bundle, B.a(2177), (String)event.predefinedAttributes.get(B.a(2178)));
         // Always 1 for this kind; no attribute is read.
         bundle.putLong(B.a(2179), 1L);
      } else if (B.a(2180).equals(event.predefinedName)) {
         // Unboxing needs this attribute present as an Integer; the widened long is boxed, which
         // selects the Long overload.
         this.putIfPresent(bundle, B.a(2181), (long)(Integer)event.predefinedAttributes.get(B.a(2182)));
         this.putIfPresent(bundle, B.a(2183), this.microsToDouble(event.predefinedAttributes.get(B.a(2184))));
         this.putIfPresent(bundle, B.a(2185), (String)event.predefinedAttributes.get(B.a(2186)));
      } else if (B.a(2187).equals(event.predefinedName)) {
         this.putIfPresent(bundle, B.a(2188), (String)event.predefinedAttributes.get(B.a(2189)));
         this.putIfPresent(bundle, B.a(2190), (String)event.predefinedAttributes.get(B.a(2191)));
         this.putIfPresent(bundle, B.a(2192), (String)event.predefinedAttributes.get(B.a(2193)));
      } else if (B.a(2194).equals(event.predefinedName)) {
         this.putIfPresent(bundle, B.a(2195), (String)event.predefinedAttributes.get(B.a(2196)));
      } else if (B.a(2197).equals(event.predefinedName)) {
         this.putIfPresent(bundle, B.a(2198), (String)event.predefinedAttributes.get(B.a(2199)));
         this.putIfPresent(bundle, B.a(2200), (String)event.predefinedAttributes.get(B.a(2201)));
         this.putIfPresent(bundle, B.a(2202), (String)event.predefinedAttributes.get(B.a(2203)));
         this.putIfPresent(bundle, B.a(2204), (String)event.predefinedAttributes.get(B.a(2205)));
      } else if (B.a(2206).equals(event.predefinedName)) {
         // String.valueOf turns a missing value into the text "null", so this key is always put,
         // unlike the casts around it.
         this.putIfPresent(bundle, B.a(2207), String.valueOf(event.predefinedAttributes.get(B.a(2208))));
         this.putIfPresent(bundle, B.a(2209), (String)event.predefinedAttributes.get(B.a(2210)));
         this.putIfPresent(bundle, B.a(2211), (String)event.predefinedAttributes.get(B.a(2212)));
         this.putIfPresent(bundle, B.a(2213), (String)event.predefinedAttributes.get(B.a(2214)));
      } else if (B.a(2215).equals(event.predefinedName)) {
         this.putIfPresent(bundle, B.a(2216), (String)event.predefinedAttributes.get(B.a(2217)));
      } else if (B.a(2218).equals(event.predefinedName)) {
         this.putIfPresent(bundle, B.a(2219), (String)event.predefinedAttributes.get(B.a(2220)));
      } else if (B.a(2221).equals(event.predefinedName)) {
         this.putIfPresent(bundle, B.a(2222), (String)event.predefinedAttributes.get(B.a(2223)));
      } else if (B.a(2224).equals(event.predefinedName)) {
         this.putIfPresent(bundle, B.a(2225), (String)event.predefinedAttributes.get(B.a(2226)));
      } else if (B.a(2227).equals(event.predefinedName)) {
         this.putIfPresent(bundle, B.a(2228), this.toDouble(event.predefinedAttributes.get(B.a(2229))));
         this.putIfPresent(bundle, B.a(2230), (String)event.predefinedAttributes.get(B.a(2231)));
         this.putIfPresent(bundle, B.a(2232), this.flagToInteger((String)event.predefinedAttributes.get(B.a(2233))));
      }

      // Added after the predefined keys, so a custom key that sanitizes to the same text replaces
      // that value.
      this.putAttributes(bundle, event.customAttributes);
      return bundle;
   }

   /**
    * The putIfPresent overloads skip null, so an absent attribute leaves no key; the static type
    * of the argument picks the overload.
    */
   private void putIfPresent(Bundle bundle, String key, Long value) {
      if (value != null) {
         bundle.putLong(key, value);
      }

   }

   private void putIfPresent(Bundle bundle, String key, Integer value) {
      if (value != null) {
         bundle.putInt(key, value);
      }

   }

   /**
    * Values other than String, Double, Long and Integer, e.g. Float or Boolean, are left out
    * silently. When two keys sanitize alike, the entry the iterator gives last wins.
    */
   private void putAttributes(Bundle bundle, Map<String, Object> attributes) {
      Iterator iterator = attributes.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         Object value = entry.getValue();
         String key = this.sanitizeKey((String)entry.getKey());
         if (value instanceof String) {
            bundle.putString(key, entry.getValue().toString());
         } else if (value instanceof Double) {
            bundle.putDouble(key, (Double)entry.getValue());
         } else if (value instanceof Long) {
            bundle.putLong(key, (Long)entry.getValue());
         } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer)entry.getValue());
         }
      }

   }

   private void putIfPresent(Bundle bundle, String key, String value) {
      if (value != null) {
         bundle.putString(key, value);
      }

   }

   private void putIfPresent(Bundle bundle, String key, Double value) {
      Double converted = this.toDouble(value);
      if (converted != null) {
         bundle.putDouble(key, converted);
      }

   }

   /**
    * Goes through the value's text, so Long 7 gives 7.0, and text that is not a number throws
    * NumberFormatException.
    */
   private Double toDouble(Object value) {
      Object result;
      if (value == null) {
         result = null;
      } else {
         result = Double.valueOf(String.valueOf(value));
      }

      return (Double)result;
   }

   /**
    * 1 only for an exact, case-sensitive match with one fixed string, 0 for any other text, null
    * for null.
    */
   private Integer flagToInteger(String value) {
      Integer result;
      if (value == null) {
         result = null;
      } else if (value.equals(B.a(2241))) {
         result = 1;
      } else {
         result = 0;
      }

      return result;
   }

   /**
    * Needs a Long or null. The division by AddToCartEvent.MICROS_MULTIPLIER is done in BigDecimal,
    * and only the quotient becomes a double.
    */
   private Double microsToDouble(Object value) {
      Long longValue = (Long)value;
      Object result;
      if (longValue == null) {
         result = null;
      } else {
         result = (new BigDecimal(longValue.longValue())).divide(AddToCartEvent.MICROS_MULTIPLIER).doubleValue();
      }

      return (Double)result;
   }

   public BridgeEvent map(SessionEvent event) {
      boolean isCustom = SessionEvent.Type.CUSTOM.equals(event.type);
      // Cleared below only for predefined events; true selects the separate table in mapEventName.
      boolean alternate = true;
      boolean hasCustomName;
      if (isCustom && event.customType != null) {
         hasCustomName = true;
      } else {
         hasCustomName = false;
      }

      boolean hasPredefinedName;
      if (SessionEvent.Type.PREDEFINED.equals(event.type) && event.predefinedName != null) {
         hasPredefinedName = true;
      } else {
         hasPredefinedName = false;
      }

      if (!hasCustomName && !hasPredefinedName) {
         return null;
      } else {
         Bundle bundle;
         if (hasPredefinedName) {
            bundle = this.mapPredefinedAttributes(event);
         } else {
            bundle = new Bundle();
            // Custom attributes are optional here; a null map gives an empty bundle.
            if (event.customAttributes != null) {
               this.putAttributes(bundle, event.customAttributes);
            }
         }

         String name;
         if (hasPredefinedName) {
            // Absent, or text that Boolean.parseBoolean reads as true ("true" in any case), keeps
            // the main table. Any other text, e.g. "false" or "no", selects the separate table.
            String flagValue = (String)event.predefinedAttributes.get(B.a(2242));
            if (flagValue == null || Boolean.parseBoolean(flagValue)) {
               alternate = false;
            }

            name = this.mapEventName(event.predefinedName, alternate);
         } else {
            name = this.sanitizeName(event.customType);
         }

         io.fabric.sdk.android.Fabric.getLogger().debug(B.a(2243), B.a(2244));
         return new BridgeEvent(name, bundle);
      }
   }
}
