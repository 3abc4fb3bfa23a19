/*
 * An immutable record of one analytics event: its type, timestamp, session metadata and up to
 * three attribute maps. The static factories return a Builder preset for each kind of event. The
 * caller later supplies the metadata through Builder.build. toString output is built once and
 * cached.
 */
package com.crashlytics.android.answers;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;

import strings.StringTable;

final class SessionEvent {
   public final SessionMetadata metadata;
   public final long timestamp;
   public final Type type;
   public final Map<String, String> stringAttributes;
   public final String customType;
   public final Map<String, Object> customAttributes;
   public final String predefinedName;
   public final Map<String, Object> predefinedAttributes;
   private String cachedString;

   /**
    * Records the activity's fully qualified class name as the single string attribute.
    */
   public static SessionEvent.Builder lifecycleEvent(Type type, Activity activity) {
      Map<String, String> stringAttributes = Collections.singletonMap(StringTable.get(7307), activity.getClass().getName());
      return (new SessionEvent.Builder(type)).setStringAttributes(stringAttributes);
   }

   public static SessionEvent.Builder installEvent(long installedAt) {
      Map<String, String> stringAttributes = Collections.singletonMap(StringTable.get(7306), String.valueOf(installedAt));
      return (new SessionEvent.Builder(Type.INSTALL)).setStringAttributes(stringAttributes);
   }

   public static SessionEvent.Builder crashEvent(String sessionId) {
      Map<String, String> stringAttributes = Collections.singletonMap(StringTable.get(7308), sessionId);
      return (new SessionEvent.Builder(Type.CRASH)).setStringAttributes(stringAttributes);
   }

   /**
    * Stores the session id as a string attribute through crashEvent, and the crash id as a custom
    * attribute.
    */
   public static SessionEvent.Builder crashEventWithMessage(String sessionId, String crashId) {
      Map<String, Object> customAttributes = Collections.singletonMap(StringTable.get(7309), crashId);
      return crashEvent(sessionId).setCustomAttributes(customAttributes);
   }

   /**
    * Only the event's name and custom attributes are carried over; the predefined fields stay
    * null.
    */
   public static SessionEvent.Builder customEvent(PredefinedEvent event) {
      return (new SessionEvent.Builder(Type.CUSTOM)).setCustomType(event.getEventName()).setCustomAttributes(event.getCustomAttributes());
   }

   public static SessionEvent.Builder predefinedEvent(AnswersEvent<?> event) {
      // Predefined events put event.getCustomAttributes() in the custom attribute slot.
      return (new SessionEvent.Builder(Type.PREDEFINED)).setPredefinedName(event.getEventName()).setPredefinedAttributes(event.getAttributes()).setCustomAttributes(event.getCustomAttributes());
   }

   private SessionEvent(SessionMetadata metadata, long timestamp, Type type, Map<String, String> stringAttributes, String customType, Map<String, Object> customAttributes, String eventName, Map<String, Object> predefinedAttributes) {
      this.metadata = metadata;
      this.timestamp = timestamp;
      this.type = type;
      this.stringAttributes = stringAttributes;
      this.customType = customType;
      this.customAttributes = customAttributes;
      this.predefinedName = eventName;
      this.predefinedAttributes = predefinedAttributes;
   }

   @Override
   public String toString() {
      // Built on the first call and returned unchanged after that.
      if(this.cachedString == null) {
         this.cachedString = StringTable.get(7310) + this.getClass().getSimpleName() + StringTable.get(7311) + StringTable.get(7312) + this.timestamp
               + StringTable.get(7313) + this.type + StringTable.get(7314) + this.stringAttributes
               + StringTable.get(7315) + this.customType + StringTable.get(7316) + this.customAttributes
               + StringTable.get(7317) + this.predefinedName + StringTable.get(7318) + this.predefinedAttributes
               + StringTable.get(7319) + this.metadata + StringTable.get(7320);
      }

      return this.cachedString;
   }

   /**
    * START, RESUME, PAUSE and STOP are the lifecycle types that SamplingEventFilter may sample
    * out.
    */
   static enum Type {
      START,
      RESUME,
      PAUSE,
      STOP,
      CRASH,
      INSTALL,
      CUSTOM,
      PREDEFINED;
   }

   /**
    * Collects the optional fields. Fields that no setter touches stay null, and toJson skips null
    * maps.
    */
   static class Builder {
      final Type type;
      final long timestamp;
      Map<String, String> stringAttributes;
      String customType;
      Map<String, Object> customAttributes;
      String predefinedName;
      Map<String, Object> predefinedAttributes;

      public Builder(Type type) {
         this.type = type;
         // The timestamp is taken when the builder is created, not when build runs.
         this.timestamp = System.currentTimeMillis();
         this.stringAttributes = null;
         this.customType = null;
         this.customAttributes = null;
         this.predefinedName = null;
         this.predefinedAttributes = null;
      }

      public SessionEvent.Builder setStringAttributes(Map<String, String> attributes) {
         this.stringAttributes = attributes;
         return this;
      }

      public SessionEvent.Builder setCustomType(String customType) {
         this.customType = customType;
         return this;
      }

      public SessionEvent.Builder setCustomAttributes(Map<String, Object> customAttributes) {
         this.customAttributes = customAttributes;
         return this;
      }

      public SessionEvent.Builder setPredefinedName(String predefinedName) {
         this.predefinedName = predefinedName;
         return this;
      }

      public SessionEvent.Builder setPredefinedAttributes(Map<String, Object> predefinedAttributes) {
         this.predefinedAttributes = predefinedAttributes;
         return this;
      }

      /**
       * Metadata is given only here, so one builder can be finished with metadata collected later.
       */
      public SessionEvent build(SessionMetadata metadata) {
         return new SessionEvent(metadata, this.timestamp, this.type, this.stringAttributes, this.customType, this.customAttributes, this.predefinedName, this.predefinedAttributes);
      }
   }
}
