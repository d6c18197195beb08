/*
 * Groups an optional AdConfig header_ (field 1, bit 1) with a repeated list of EventBatch messages
 * in batches_ (field 2). setHeader and addBatches fill a message directly, and the nested builder
 * forwards to them after calling e(). Parsing merges a repeated header into the earlier one and
 * appends each batch in stream order. a(g) writes the header when its bit is set, then each batch,
 * then calls b_3.a(output), and d() caches the matching total in c_3.
 */
package com.appbrain.adlog;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.n;
import com.appbrain.e.o;
import com.appbrain.e.s;
import com.appbrain.e.t;
import com.appbrain.e.v;

import java.io.IOException;

public final class EventList extends l implements t {
   public int bitField0_;
   /**
    * Null until set; getHeader substitutes AdConfig's DEFAULT_INSTANCE for null.
    */
   public AdConfig header_;
   public n.e batches_ = s();
   public static final EventList DEFAULT_INSTANCE = new EventList();
   public static volatile v PARSER;

   public EventList() {
   }

   /**
    * a(g) and d() read the header through this, so a null header_ is replaced by AdConfig's static
    * default instance.
    */
   private AdConfig getHeader() {
      return this.header_ == null ? AdConfig.getDefaultInstance() : this.header_;
   }

   public static EventList.EventListBuilder newBuilder() {
      return (EventList.EventListBuilder)DEFAULT_INSTANCE.p();
   }

   public static EventList getDefaultInstance() {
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
         return new EventList();
      case IS_INITIALIZED:
         return DEFAULT_INSTANCE;
      case MAKE_IMMUTABLE:
         this.batches_.b();
         return null;
      case NEW_BUILDER:
         return new EventList.EventListBuilder((byte) 0);
      case VISIT:
         l.j visitor = (l.j)arg0;
         EventList other = (EventList)arg1;
         this.header_ = (AdConfig)visitor.a(this.header_, other.header_);
         this.batches_ = visitor.a(this.batches_, other.batches_);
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

               // Tag 10 is field 1 (1 * 8 + 2), the header; tag 18 is field 2 (2 * 8 + 2), one
               // batch; 0 ends the loop.
               int tag = input.a();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 10:
                  // Merge into the existing header if one was already set.
                  l.a headerBuilder;
                  // Bit 1 must be read before header_ is replaced below, so an earlier header can
                  // be merged with the new one.
                  if ((this.bitField0_ & 1) == 1) {
                     headerBuilder = (AdConfig.AdConfigBuilder)this.header_.p();
                  } else {
                     headerBuilder = null;
                  }

                  AdConfig header = (AdConfig)input.a(AdConfig.getParser(), registry);
                  this.header_ = header;
                  if (headerBuilder != null) {
                     headerBuilder.a(header);
                     this.header_ = (AdConfig)headerBuilder.f();
                  }

                  // Set last, so a later field 1 takes the merge path.
                  this.bitField0_ |= 1;
                  break;
               case 18:
                  // Each occurrence appends one batch and keeps the earlier ones, so two field 2
                  // entries yield a list of two.
                  n.e batches = this.batches_;
                  if (!batches.a()) {
                     this.batches_ = l.a(batches);
                  }

                  this.batches_.add((EventBatch)input.a(EventBatch.getParser(), registry));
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
            synchronized(EventList.class) {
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
         output.a(1, this.getHeader());
      }

      // Batches follow the header in list order, one field 2 entry each.
      for(int index = 0; index < this.batches_.size(); ++index) {
         output.a(2, (s)this.batches_.get(index));
      }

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
            size += com.appbrain.e.g.b(1, this.getHeader());
         }

         for(int index = 0; index < this.batches_.size(); ++index) {
            size += com.appbrain.e.g.b(2, (s)this.batches_.get(index));
         }

         size += this.b_3.d();
         this.c_3 = size;
         return size;
      }
   }

   public static void addBatches(EventList message, EventBatch value) {
      // getClass() throws NullPointerException for null before the list is swapped or added to.
      value.getClass();
      n.e batches = message.batches_;
      if (!batches.a()) {
         message.batches_ = l.a(batches);
      }

      message.batches_.add(value);
   }

   public static void setHeader(EventList message, AdConfig.AdConfigBuilder value) {
      // Stores the builder's g() result; a null builder throws NullPointerException before bit 1
      // is set.
      message.header_ = (AdConfig)value.g();
      message.bitField0_ |= 1;
   }

   public static final class EventListBuilder extends l.a implements t {
      public EventListBuilder() {
         super(EventList.getDefaultInstance());
      }

      public final EventList.EventListBuilder addBatches(EventBatch value) {
         // Calls e() before writing to a_3 and returns this so calls chain.
         this.e();
         EventList.addBatches((EventList)this.a_3, value);
         return this;
      }

      public final EventList.EventListBuilder setHeader(AdConfig.AdConfigBuilder value) {
         this.e();
         EventList.setHeader((EventList)this.a_3, value);
         return this;
      }

      public EventListBuilder(byte unused) {
         this();
      }
   }
}
