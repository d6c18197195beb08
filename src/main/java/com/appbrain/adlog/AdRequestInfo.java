/*
 * Describes one ad request through four optional fields: adSource_ (an AdConfig, field 1, bit 1),
 * appId_ (field 2, bit 2), adUnitId_ (field 3, bit 4) and extras_ (an AdExtras, field 4, bit 8).
 * Static setters store a value and set its bit, and the nested builder forwards to them after
 * calling e(). When parsing, a repeated message field is merged into its earlier value while a
 * repeated string replaces it. a(g) writes fields in number order, each only while its bit is set,
 * and d() caches the total size in c_3.
 */
package com.appbrain.adlog;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.o;
import com.appbrain.e.t;
import com.appbrain.e.v;
import com.appbrain.proto.AdExtras;

import java.io.IOException;

public final class AdRequestInfo extends l implements t {
   public int bitField0_;
   public AdConfig adSource_;
   /**
    * Initialized to empty strings, so both are non-null before any setter or parse runs.
    */
   public String appId_ = "";
   public String adUnitId_ = "";
   /**
    * Null until set; getExtras substitutes AdExtras.getDefaultInstance() for null.
    */
   public AdExtras extras_;
   public static final AdRequestInfo DEFAULT_INSTANCE = new AdRequestInfo();
   public static volatile v PARSER;

   public AdRequestInfo() {
   }

   private boolean hasAppId() {
      return (this.bitField0_ & 2) == 2;
   }

   private boolean hasAdUnitId() {
      return (this.bitField0_ & 4) == 4;
   }

   public static AdRequestInfo.AdRequestInfoBuilder newBuilder() {
      return (AdRequestInfo.AdRequestInfoBuilder)DEFAULT_INSTANCE.p();
   }

   public static AdRequestInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   static {
      DEFAULT_INSTANCE.n();
   }

   // Handles the message operations requested by the base class.
   @Override
   public final Object a(l.i method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new AdRequestInfo();
      case IS_INITIALIZED:
         return DEFAULT_INSTANCE;
      case MAKE_IMMUTABLE:
         return null;
      case NEW_BUILDER:
         return new AdRequestInfo.AdRequestInfoBuilder((byte) 0);
      case VISIT:
         l.j visitor = (l.j)arg0;
         AdRequestInfo other = (AdRequestInfo)arg1;
         // Message fields go to the visitor without presence flags; the strings go with flags from
         // hasAppId and hasAdUnitId.
         this.adSource_ = (AdConfig)visitor.a(this.adSource_, other.adSource_);
         this.appId_ = visitor.a(this.hasAppId(), this.appId_, other.hasAppId(), other.appId_);
         this.adUnitId_ = visitor.a(this.hasAdUnitId(), this.adUnitId_, other.hasAdUnitId(), other.adUnitId_);
         this.extras_ = (AdExtras)visitor.a(this.extras_, other.extras_);
         // Bits merge only for the l.h.a visitor.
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

               // Each tag is field number times 8 plus 2: 10, 18, 26 and 34 for fields 1 to 4,
               // matching what a(g) writes; 0 ends the loop.
               int tag = input.a();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 10:
                  // Merge into the existing ad source if one was already set.
                  l.a adSourceBuilder;
                  // Bit 1 shows whether an earlier field 1 was read; the builder has to be taken
                  // from that value before adSource_ is overwritten just below.
                  if ((this.bitField0_ & 1) == 1) {
                     adSourceBuilder = (AdConfig.AdConfigBuilder)this.adSource_.p();
                  } else {
                     adSourceBuilder = null;
                  }

                  AdConfig adSource = (AdConfig)input.a(AdConfig.getParser(), registry);
                  this.adSource_ = adSource;
                  if (adSourceBuilder != null) {
                     adSourceBuilder.a(adSource);
                     this.adSource_ = (AdConfig)adSourceBuilder.f();
                  }

                  // Set last, so a later field 1 takes the merge path.
                  this.bitField0_ |= 1;
                  break;
               case 18:
                  // A second field 2 overwrites appId_; strings are not merged.
                  String appId = input.i();
                  this.bitField0_ |= 2;
                  this.appId_ = appId;
                  break;
               case 26:
                  String adUnitId = input.i();
                  this.bitField0_ |= 4;
                  this.adUnitId_ = adUnitId;
                  break;
               case 34:
                  // Merge into the existing extras if they were already set.
                  l.a extrasBuilder;
                  // The same check and order as for field 1, using bit 8.
                  if ((this.bitField0_ & 8) == 8) {
                     extrasBuilder = (AdExtras.AdExtrasBuilder)this.extras_.p();
                  } else {
                     extrasBuilder = null;
                  }

                  AdExtras extras = (AdExtras)input.a(AdExtras.getParser(), registry);
                  this.extras_ = extras;
                  if (extrasBuilder != null) {
                     extrasBuilder.a(extras);
                     this.extras_ = (AdExtras)extrasBuilder.f();
                  }

                  this.bitField0_ |= 8;
                  break;
               default:
                  // A false return from a(tag, input) ends parsing.
                  boolean handled = this.a(tag, input);
                  if (!handled) {
                     done = true;
                  }
               }
            } catch (o ex) {
               // Failures surface as RuntimeException wrapping ex.a(this).
               throw new RuntimeException(ex.a(this));
            } catch (IOException ex) {
               throw new RuntimeException((new o(ex.getMessage())).a(this));
            }
         }
      // The parse loop falls through here to the final return of DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE:
         break;
      case GET_PARSER:
         // Double-checked under the class lock, so at most one l.b is created.
         if (PARSER == null) {
            synchronized(AdRequestInfo.class) {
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
         // Message fields are written through getAdSource and getExtras, so the default instances
         // stand in for null.
         output.a(1, this.getAdSource());
      }

      if ((this.bitField0_ & 2) == 2) {
         output.a(2, this.appId_);
      }

      if ((this.bitField0_ & 4) == 4) {
         output.a(3, this.adUnitId_);
      }

      if ((this.bitField0_ & 8) == 8) {
         output.a(4, this.getExtras());
      }

      // b_3.a(output) runs after all four declared fields.
      this.b_3.a(output);
   }

   public final AdConfig getAdSource() {
      return this.adSource_ == null ? AdConfig.getDefaultInstance() : this.adSource_;
   }

   @Override
   public final int d() {
      int memoized = this.c_3;
      // A c_3 other than -1 is returned without summing again.
      if (memoized != -1) {
         return memoized;
      } else {
         int size = 0;
         if ((this.bitField0_ & 1) == 1) {
            size += com.appbrain.e.g.b(1, this.getAdSource());
         }

         if ((this.bitField0_ & 2) == 2) {
            size += com.appbrain.e.g.b(2, this.appId_);
         }

         if ((this.bitField0_ & 4) == 4) {
            size += com.appbrain.e.g.b(3, this.adUnitId_);
         }

         if ((this.bitField0_ & 8) == 8) {
            size += com.appbrain.e.g.b(4, this.getExtras());
         }

         size += this.b_3.d();
         this.c_3 = size;
         return size;
      }
   }

   public final AdExtras getExtras() {
      return this.extras_ == null ? AdExtras.getDefaultInstance() : this.extras_;
   }

   public static void setAdSource(AdRequestInfo message, AdConfig.AdConfigBuilder value) {
      // Stores the builder's g() result, not the builder; a null builder throws
      // NullPointerException before bit 1 is set.
      message.adSource_ = (AdConfig)value.g();
      message.bitField0_ |= 1;
   }

   public static void setExtras(AdRequestInfo message, AdExtras value) {
      // getClass() throws NullPointerException for null before any field or bit changes.
      value.getClass();
      message.extras_ = value;
      message.bitField0_ |= 8;
   }

   public static void setAdUnitId(AdRequestInfo message, String value) {
      value.getClass();
      // Here the bit is set before the field, unlike setExtras, but both come after the null
      // check, so a null changes nothing.
      message.bitField0_ |= 4;
      message.adUnitId_ = value;
   }

   public static void setAppId(AdRequestInfo message, String value) {
      value.getClass();
      message.bitField0_ |= 2;
      message.appId_ = value;
   }

   public static final class AdRequestInfoBuilder extends l.a implements t {
      public AdRequestInfoBuilder() {
         super(AdRequestInfo.getDefaultInstance());
      }

      public final AdRequestInfo.AdRequestInfoBuilder setAdSource(AdConfig.AdConfigBuilder value) {
         // Calls e() before writing to a_3 and returns this so calls chain.
         this.e();
         AdRequestInfo.setAdSource((AdRequestInfo)this.a_3, value);
         return this;
      }

      public final AdRequestInfo.AdRequestInfoBuilder setExtras(AdExtras value) {
         this.e();
         AdRequestInfo.setExtras((AdRequestInfo)this.a_3, value);
         return this;
      }

      /**
       * This stores its value through setAppId, so it sets appId_ and bit 2.
       */
      public final AdRequestInfo.AdRequestInfoBuilder setAppId(String value) {
         this.e();
         AdRequestInfo.setAppId((AdRequestInfo)this.a_3, value);
         return this;
      }

      public AdRequestInfoBuilder(byte unused) {
         this();
      }
   }
}
