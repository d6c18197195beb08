/*
 * Identifies the source of an ad through four optional fields: network_ (field 1, bit 1), adId_
 * (field 2, bit 2), label_ (field 3, bit 4) and packageName_ (field 4, bit 8). Getters expose the
 * values, and getNetwork turns the stored number into an AdNetwork, falling back to UNKNOWN.
 * Telemetry parses these messages as its repeated events. The nested builder declares only
 * constructors; fields here are filled through parsing and VISIT, and a(g) and d() write and size
 * whichever bits are set.
 */
package com.appbrain.adlog;

import com.appbrain.e.e;
import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.o;
import com.appbrain.e.t;
import com.appbrain.e.v;

import java.io.IOException;

public final class AdSource extends l implements t {
   public int bitField0_;
   /**
    * Holds the wire number rather than the enum; getNetwork maps it back.
    */
   public int network_;
   public e adId_;
   public String label_;
   public String packageName_;
   public static final AdSource DEFAULT_INSTANCE = new AdSource();
   public static volatile v PARSER;

   public AdSource() {
      this.adId_ = e.a;
      this.label_ = "";
      this.packageName_ = "";
   }

   /**
    * Reports bit 1, which parsing sets just for numbers that AdNetwork.forNumber recognizes.
    */
   public final boolean hasNetwork() {
      return (this.bitField0_ & 1) == 1;
   }

   /**
    * For a network_ of 2 forNumber gives ADMOB; for 9 it gives null, so UNKNOWN is returned.
    */
   public final AdNetwork getNetwork() {
      AdNetwork network = AdNetwork.forNumber(this.network_);
      return network == null ? AdNetwork.UNKNOWN : network;
   }

   private boolean hasAdId() {
      return (this.bitField0_ & 2) == 2;
   }

   public final e getAdId() {
      return this.adId_;
   }

   private boolean hasLabel() {
      return (this.bitField0_ & 4) == 4;
   }

   public final String getLabel() {
      return this.label_;
   }

   public final boolean hasPackageName() {
      return (this.bitField0_ & 8) == 8;
   }

   public final String getPackageName() {
      return this.packageName_;
   }

   public static v getParser() {
      return DEFAULT_INSTANCE.l();
   }

   public static AdSource getDefaultInstance() {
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
         return new AdSource();
      case IS_INITIALIZED:
         return DEFAULT_INSTANCE;
      case MAKE_IMMUTABLE:
         return null;
      case NEW_BUILDER:
         return new AdSource.AdSourceBuilder((byte) 0);
      case VISIT:
         l.j visitor = (l.j)arg0;
         AdSource other = (AdSource)arg1;
         // Each scalar goes to the visitor with both instances' presence flags beside the values.
         this.network_ = visitor.a(this.hasNetwork(), this.network_, other.hasNetwork(), other.network_);
         this.adId_ = visitor.a(this.hasAdId(), this.adId_, other.hasAdId(), other.adId_);
         this.label_ = visitor.a(this.hasLabel(), this.label_, other.hasLabel(), other.label_);
         this.packageName_ = visitor.a(this.hasPackageName(), this.packageName_, other.hasPackageName(), other.packageName_);
         // Bits merge only for the l.h.a visitor.
         if (visitor == l.h.a) {
            this.bitField0_ |= other.bitField0_;
         }

         return this;
      case MERGE_FROM_STREAM:
         f input = (f)arg0;
         boolean done = false;

         while(!done) {
            try {
               if (false) {
                  throw (o) null;
               }

               // Tag 8 is field 1 (1 * 8 + 0); 18, 26 and 34 are fields 2 to 4 (field * 8 + 2),
               // the numbers a(g) writes under; 0 ends the loop.
               int tag = input.a();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 8:
                  int number = input.k();
                  AdNetwork network = AdNetwork.forNumber(number);
                  // Unrecognized values are kept as unknown fields.
                  if (network == null) {
                     // For example, a 9 becomes super.a(1, 9) while network_ and bit 1 stay as
                     // they were, so hasNetwork stays false after a first read.
                     super.a(1, number);
                  } else {
                     this.bitField0_ |= 1;
                     this.network_ = number;
                  }
                  break;
               case 18:
                  this.bitField0_ |= 2;
                  this.adId_ = input.j();
                  break;
               case 26:
                  // A repeated field 3 or 4 replaces the earlier string rather than merging.
                  String label = input.i();
                  this.bitField0_ |= 4;
                  this.label_ = label;
                  break;
               case 34:
                  String packageName = input.i();
                  this.bitField0_ |= 8;
                  this.packageName_ = packageName;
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
            synchronized(AdSource.class) {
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
         // The network goes out as its number, the same int d() sizes with e(1, network_).
         output.b(1, this.network_);
      }

      if ((this.bitField0_ & 2) == 2) {
         output.a(2, this.adId_);
      }

      if ((this.bitField0_ & 4) == 4) {
         output.a(3, this.label_);
      }

      if ((this.bitField0_ & 8) == 8) {
         output.a(4, this.packageName_);
      }

      // b_3.a(output) is called after all four declared fields, and d() adds b_3.d() at the same
      // point.
      this.b_3.a(output);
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
            size += com.appbrain.e.g.e(1, this.network_);
         }

         if ((this.bitField0_ & 2) == 2) {
            size += com.appbrain.e.g.b(2, this.adId_);
         }

         if ((this.bitField0_ & 4) == 4) {
            size += com.appbrain.e.g.b(3, this.label_);
         }

         if ((this.bitField0_ & 8) == 8) {
            size += com.appbrain.e.g.b(4, this.packageName_);
         }

         size += this.b_3.d();
         this.c_3 = size;
         return size;
      }
   }

   public static final class AdSourceBuilder extends l.a implements t {
      public AdSourceBuilder() {
         super(AdSource.getDefaultInstance());
      }

      public AdSourceBuilder(byte unused) {
         this();
      }
   }
}
