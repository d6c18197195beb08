/*
 * Records one ad outcome as two optional fields: adId_ (field 1, bit 1) and result_ (field 2, bit
 * 2), which holds an AdResult number as an int. Static setters and the nested builder fill a
 * message; parsing accepts result numbers 1 to 6 and passes any other number to super.a instead.
 * a(g) writes each field whose bit is set, and d() caches the matching size in c_3.
 */
package com.appbrain.adlog;

import com.appbrain.e.e;
import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.o;
import com.appbrain.e.t;
import com.appbrain.e.v;

import java.io.IOException;

public final class AdEvent extends l implements t {
   public int bitField0_;
   public e adId_;
   /**
    * Holds the number, not the enum; it starts at 1, the number of SHOWN, before any result is
    * set.
    */
   public int result_;
   public static final AdEvent DEFAULT_INSTANCE = new AdEvent();
   public static volatile v PARSER;

   public AdEvent() {
      this.adId_ = e.a;
      this.result_ = 1;
   }

   private boolean hasAdId() {
      return (this.bitField0_ & 1) == 1;
   }

   private boolean hasResult() {
      return (this.bitField0_ & 2) == 2;
   }

   public static AdEvent.AdEventBuilder newBuilder() {
      return (AdEvent.AdEventBuilder)DEFAULT_INSTANCE.p();
   }

   public static v getParser() {
      return DEFAULT_INSTANCE.l();
   }

   public static AdEvent getDefaultInstance() {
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
         return new AdEvent();
      case IS_INITIALIZED:
         return DEFAULT_INSTANCE;
      case MAKE_IMMUTABLE:
         return null;
      case NEW_BUILDER:
         return new AdEvent.AdEventBuilder((byte) 0);
      case VISIT:
         l.j visitor = (l.j)arg0;
         AdEvent other = (AdEvent)arg1;
         // Each scalar goes to the visitor with both instances' presence flags beside the values.
         this.adId_ = visitor.a(this.hasAdId(), this.adId_, other.hasAdId(), other.adId_);
         this.result_ = visitor.a(this.hasResult(), this.result_, other.hasResult(), other.result_);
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

               // Tag 10 is field 1 times 8 plus 2 for adId_; tag 16 is field 2 times 8 for
               // result_; tag 0 ends the loop.
               int tag = input.a();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 10:
                  this.bitField0_ |= 1;
                  this.adId_ = input.j();
                  break;
               case 16:
                  int number = input.k();
                  AdResult result;
                  // Follows AdResult's own numbers, so 4 gives ERROR while 0 or 7 give null.
                  switch(number) {
                  case 1:
                     result = AdResult.SHOWN;
                     break;
                  case 2:
                     result = AdResult.ADAPTER_NOT_FOUND;
                     break;
                  case 3:
                     result = AdResult.NO_FILL;
                     break;
                  case 4:
                     result = AdResult.ERROR;
                     break;
                  case 5:
                     result = AdResult.TIMEOUT;
                     break;
                  case 6:
                     result = AdResult.LOADED;
                     break;
                  default:
                     result = null;
                  }

                  // Unrecognized values are kept as unknown fields.
                  if (result == null) {
                     // For example, a 7 becomes super.a(2, 7), and result_ and bit 2 stay
                     // unchanged.
                     super.a(2, number);
                  } else {
                     this.bitField0_ |= 2;
                     this.result_ = number;
                  }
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
            synchronized(AdEvent.class) {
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
         output.a(1, this.adId_);
      }

      if ((this.bitField0_ & 2) == 2) {
         // The result goes out as its number, the same int that d() sizes with e(2, result_).
         output.b(2, this.result_);
      }

      this.b_3.a(output);
   }

   @Override
   public final int d() {
      int memoized = this.c_3;
      if (memoized != -1) {
         return memoized;
      } else {
         int size = 0;
         if ((this.bitField0_ & 1) == 1) {
            size += com.appbrain.e.g.b(1, this.adId_);
         }

         if ((this.bitField0_ & 2) == 2) {
            size += com.appbrain.e.g.e(2, this.result_);
         }

         size += this.b_3.d();
         this.c_3 = size;
         return size;
      }
   }

   public static void setResult(AdEvent message, AdResult value) {
      // getClass() throws NullPointerException for null before bit 2 or result_ change; setAdId
      // below behaves the same for bit 1.
      value.getClass();
      message.bitField0_ |= 2;
      // Stores the AdResult's number, the same int the parser accepts for field 2.
      message.result_ = value.getNumber();
   }

   public static void setAdId(AdEvent message, e value) {
      value.getClass();
      message.bitField0_ |= 1;
      message.adId_ = value;
   }

   public static final class AdEventBuilder extends l.a implements t {
      public AdEventBuilder() {
         super(AdEvent.getDefaultInstance());
      }

      public final AdEvent.AdEventBuilder setAdId(e value) {
         // Calls e() before writing to a_3, and returns this so setters chain.
         this.e();
         AdEvent.setAdId((AdEvent)this.a_3, value);
         return this;
      }

      public final AdEvent.AdEventBuilder setResult(AdResult value) {
         this.e();
         AdEvent.setResult((AdEvent)this.a_3, value);
         return this;
      }

      public AdEventBuilder(byte unused) {
         this();
      }
   }
}
