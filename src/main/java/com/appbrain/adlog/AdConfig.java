/*
 * Holds one optional AdSettings message as field 1, with bit 1 of bitField0_ marking it present.
 * DEFAULT_INSTANCE is built at class initialization, and newBuilder, getParser and the nested
 * builder all start from it. The method a(l.i, ...) dispatches by operation: MERGE_FROM_STREAM
 * reads tags until 0 or one that a(tag, input) rejects, VISIT combines two instances, and
 * GET_PARSER creates PARSER on first use. a(g) and d() emit or size the field only while its bit
 * is set.
 */
package com.appbrain.adlog;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.o;
import com.appbrain.e.t;
import com.appbrain.e.v;
import com.appbrain.proto.AdSettings;

import java.io.IOException;

public final class AdConfig extends l implements t {
   public int bitField0_;
   /**
    * Null until set; read it through getSettings, which substitutes
    * AdSettings.getDefaultInstance() for null.
    */
   public AdSettings settings_;
   public static final AdConfig DEFAULT_INSTANCE = new AdConfig();
   /**
    * Volatile so the double-checked creation in GET_PARSER hands other threads a fully constructed
    * parser.
    */
   public static volatile v PARSER;

   public AdConfig() {
   }

   public static AdConfig.AdConfigBuilder newBuilder() {
      return (AdConfig.AdConfigBuilder)DEFAULT_INSTANCE.p();
   }

   public static AdConfig getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static v getParser() {
      return DEFAULT_INSTANCE.l();
   }

   static {
      // Static initializers run in textual order, so DEFAULT_INSTANCE already exists when n() is
      // called here.
      DEFAULT_INSTANCE.n();
   }

   public static AdConfig emptyInstance() {
      return DEFAULT_INSTANCE;
   }

   public final AdSettings getSettings() {
      return this.settings_ == null ? AdSettings.getDefaultInstance() : this.settings_;
   }

   // Handles the message operations requested by the base class.
   @Override
   public final Object a(l.i method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new AdConfig();
      case IS_INITIALIZED:
         return DEFAULT_INSTANCE;
      case MAKE_IMMUTABLE:
         return null;
      case NEW_BUILDER:
         return new AdConfig.AdConfigBuilder((byte) 0);
      case VISIT:
         l.j visitor = (l.j)arg0;
         AdConfig other = (AdConfig)arg1;
         this.settings_ = (AdSettings)visitor.a(this.settings_, other.settings_);
         // Presence bits are ORed in only for the l.h.a visitor; with any other visitor bitField0_
         // keeps its value.
         if (visitor == l.h.a) {
            this.bitField0_ |= other.bitField0_;
         }

         return this;
      case MERGE_FROM_STREAM:
         f input = (f)arg0;
         com.appbrain.e.i registry = (com.appbrain.e.i)arg1;
         boolean done = false;

         while(!done) {
            try {
               if (false) {
                  throw (o) null;
               }

               // Tag 10 is field 1 times 8 plus 2, the field number a(g) writes settings under;
               // tag 0 ends the loop.
               int tag = input.a();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 10:
                  // Merge into the existing settings if they were already set.
                  l.a settingsBuilder;
                  if ((this.bitField0_ & 1) == 1) {
                     settingsBuilder = (AdSettings.AdSettingsBuilder)this.settings_.p();
                  } else {
                     settingsBuilder = null;
                  }

                  AdSettings settings = (AdSettings)input.a(AdSettings.getParser(), registry);
                  this.settings_ = settings;
                  if (settingsBuilder != null) {
                     settingsBuilder.a(settings);
                     this.settings_ = (AdSettings)settingsBuilder.f();
                  }

                  // Set after the merge so that a second field 1 in the stream takes the builder
                  // path and merges into the first.
                  this.bitField0_ |= 1;
                  break;
               default:
                  // Other tags go to a(tag, input); a false return ends the loop without an error.
                  boolean handled = this.a(tag, input);
                  if (!handled) {
                     done = true;
                  }
               }
            } catch (o ex) {
               // Failures leave as an unchecked RuntimeException wrapping ex.a(this); an
               // IOException is first wrapped in a new o carrying its message.
               throw new RuntimeException(ex.a(this));
            } catch (IOException ex) {
               throw new RuntimeException((new o(ex.getMessage())).a(this));
            }
         }
      // When the loop ends, control falls through to here and the method returns DEFAULT_INSTANCE
      // below.
      case GET_DEFAULT_INSTANCE:
         break;
      case GET_PARSER:
         // Checked once outside and once inside the class lock, so racing threads create at most
         // one l.b.
         if (PARSER == null) {
            synchronized(AdConfig.class) {
               if (PARSER == null) {
                  PARSER = new l.b(DEFAULT_INSTANCE);
               }
            }
         }

         return PARSER;
      default:
         throw new UnsupportedOperationException();
      }

      return DEFAULT_INSTANCE;
   }

   @Override
   public final void a(com.appbrain.e.g output) throws IOException {
      if ((this.bitField0_ & 1) == 1) {
         output.a(1, this.getSettings());
      }

      // b_3.a(output) is called after the declared field, and d() adds b_3.d() at the same point.
      this.b_3.a(output);
   }

   @Override
   public final int d() {
      // A c_3 other than -1 is returned without recomputing; otherwise the sum below is stored in
      // c_3.
      int memoized = this.c_3;
      if (memoized != -1) {
         return memoized;
      } else {
         int size = 0;
         if ((this.bitField0_ & 1) == 1) {
            size += com.appbrain.e.g.b(1, this.getSettings());
         }

         size += this.b_3.d();
         this.c_3 = size;
         return size;
      }
   }

   public static void setSettings(AdConfig message, AdSettings value) {
      // getClass() on null throws NullPointerException before either field changes, so a null
      // value leaves the message as it was.
      value.getClass();
      message.settings_ = value;
      message.bitField0_ |= 1;
   }

   public static final class AdConfigBuilder extends l.a implements t {
      public AdConfigBuilder() {
         super(AdConfig.emptyInstance());
      }

      public final AdConfig.AdConfigBuilder setSettings(AdSettings value) {
         // Calls e() before writing to a_3 and returns this so setter calls can be chained.
         this.e();
         AdConfig.setSettings((AdConfig)this.a_3, value);
         return this;
      }

      public AdConfigBuilder(byte unused) {
         this();
      }
   }
}
