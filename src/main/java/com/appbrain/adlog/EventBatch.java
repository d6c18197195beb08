/*
 * Carries one batch of ad events: name_, timestamp_, position_, width_ and height_ scalars, a
 * repeated items_ list of AdEvent messages and an AdExtras metadata_ message. On the wire these
 * use field numbers 2, 3, 4, 5, 6, 8 and 9 in that order, so presence bits and field numbers do
 * not line up. Static setters write straight into a message, and the nested builder wraps each one
 * after calling e(). Parsing appends one item per field 4, merges a repeated metadata into the
 * earlier one and lets a repeated scalar overwrite its earlier value. EventList holds these
 * messages as its repeated batches_.
 */
package com.appbrain.adlog;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.n;
import com.appbrain.e.o;
import com.appbrain.e.s;
import com.appbrain.e.t;
import com.appbrain.e.v;
import com.appbrain.proto.AdExtras;

import java.io.IOException;

/**
 * Message for one batch of ad events; each optional scalar field has a presence bit in bitField0_
 * (name 1, timestamp 2, position 4, width 8, height 16, metadata 32).
 */
public final class EventBatch extends l implements t {
   public int bitField0_;
   /**
    * Starts as a non-null string, but a(g) writes it only once bit 1 is set, so an unset name
    * stays off the wire.
    */
   public String name_ = "";
   public long timestamp_;
   /**
    * Repeated, with no presence bit; its size alone decides how many field 4 entries a(g) writes,
    * and an empty list writes none.
    */
   public n.e items_ = s();
   public int position_;
   public int width_;
   public int height_;
   public AdExtras metadata_;
   public static final EventBatch DEFAULT_INSTANCE = new EventBatch();
   public static volatile v PARSER;

   public EventBatch() {
   }

   private boolean hasName() {
      return (this.bitField0_ & 1) == 1;
   }

   /**
    * An explicit null check that throws NullPointerException before bit 1 or name_ change.
    */
   public static void setName(EventBatch message, String value) {
      if (value == null) {
         throw new NullPointerException();
      } else {
         message.bitField0_ |= 1;
         message.name_ = value;
      }
   }

   private boolean hasTimestamp() {
      return (this.bitField0_ & 2) == 2;
   }

   public final long getTimestamp() {
      return this.timestamp_;
   }

   /**
    * A later call overwrites the earlier timestamp; there is no null case for a primitive long.
    */
   public static void setTimestamp(EventBatch message, long value) {
      message.bitField0_ |= 2;
      message.timestamp_ = value;
   }

   /**
    * When items.a() is false, items_ is replaced by l.a(items) before the add, as in the tag 34
    * parse case; value.g() runs after that swap, so a null builder throws NullPointerException
    * once the list may already be replaced.
    */
   public static void addItems(EventBatch message, AdEvent.AdEventBuilder value) {
      n.e items = message.items_;
      if (!items.a()) {
         message.items_ = l.a(items);
      }

      message.items_.add((AdEvent)value.g());
   }

   private boolean hasPosition() {
      return (this.bitField0_ & 4) == 4;
   }

   public final int getPosition() {
      return this.position_;
   }

   /**
    * Position, width and height each store the int as given, negatives included, and set bits 4, 8
    * and 16 respectively.
    */
   public static void setPosition(EventBatch message, int value) {
      message.bitField0_ |= 4;
      message.position_ = value;
   }

   private boolean hasWidth() {
      return (this.bitField0_ & 8) == 8;
   }

   public static void setWidth(EventBatch message, int value) {
      message.bitField0_ |= 8;
      message.width_ = value;
   }

   private boolean hasHeight() {
      return (this.bitField0_ & 16) == 16;
   }

   public static void setHeight(EventBatch message, int value) {
      message.bitField0_ |= 16;
      message.height_ = value;
   }

   /**
    * a(g) and d() read metadata through here, so the default AdExtras stands in for a null
    * metadata_.
    */
   public final AdExtras getMetadata() {
      return this.metadata_ == null ? AdExtras.getDefaultInstance() : this.metadata_;
   }

   public static void setMetadata(EventBatch message, AdExtras value) {
      if (value == null) {
         throw new NullPointerException();
      } else {
         message.metadata_ = value;
         message.bitField0_ |= 32;
      }
   }

   public static EventBatch.EventBatchBuilder newBuilder() {
      return (EventBatch.EventBatchBuilder)DEFAULT_INSTANCE.p();
   }

   public static v getParser() {
      return DEFAULT_INSTANCE.l();
   }

   public static EventBatch getDefaultInstance() {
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
         return new EventBatch();
      case IS_INITIALIZED:
         return DEFAULT_INSTANCE;
      case MAKE_IMMUTABLE:
         // Only the list needs b() here; the scalar and message fields are left alone.
         this.items_.b();
         return null;
      case NEW_BUILDER:
         return new EventBatch.EventBatchBuilder((byte) 0);
      case VISIT:
         l.j visitor = (l.j)arg0;
         EventBatch other = (EventBatch)arg1;
         this.name_ = visitor.a(this.hasName(), this.name_, other.hasName(), other.name_);
         this.timestamp_ = visitor.a(this.hasTimestamp(), this.timestamp_, other.hasTimestamp(), other.timestamp_);
         // The list goes to the visitor without flags, as it has no presence bit.
         this.items_ = visitor.a(this.items_, other.items_);
         this.position_ = visitor.a(this.hasPosition(), this.position_, other.hasPosition(), other.position_);
         this.width_ = visitor.a(this.hasWidth(), this.width_, other.hasWidth(), other.width_);
         this.height_ = visitor.a(this.hasHeight(), this.height_, other.hasHeight(), other.height_);
         this.metadata_ = (AdExtras)visitor.a(this.metadata_, other.metadata_);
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

               // Tags are field times 8 plus low bits: 18 name (2 * 8 + 2), 24 timestamp (3 * 8),
               // 34 item, 40 position, 48 width, 64 height (8 * 8) and 74 metadata (9 * 8 + 2).
               int tag = input.a();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 18:
                  String name = input.i();
                  this.bitField0_ |= 1;
                  this.name_ = name;
                  break;
               case 24:
                  this.bitField0_ |= 2;
                  this.timestamp_ = input.d();
                  break;
               case 34:
                  // Each field 4 occurrence appends one AdEvent in stream order; earlier items are
                  // kept and nothing is merged or deduplicated.
                  n.e items = this.items_;
                  if (!items.a()) {
                     this.items_ = l.a(items);
                  }

                  this.items_.add((AdEvent)input.a(AdEvent.getParser(), registry));
                  break;
               case 40:
                  this.bitField0_ |= 4;
                  this.position_ = input.e();
                  break;
               case 48:
                  this.bitField0_ |= 8;
                  this.width_ = input.e();
                  break;
               case 64:
                  this.bitField0_ |= 16;
                  this.height_ = input.e();
                  break;
               case 74:
                  // Merge into the existing metadata if one was already set.
                  l.a metadataBuilder;
                  // Bit 32 must be checked before metadata_ is replaced below, so an earlier
                  // metadata can still be merged with the new one.
                  if ((this.bitField0_ & 32) == 32) {
                     metadataBuilder = (AdExtras.AdExtrasBuilder)this.metadata_.p();
                  } else {
                     metadataBuilder = null;
                  }

                  AdExtras metadata = (AdExtras)input.a(AdExtras.getParser(), registry);
                  this.metadata_ = metadata;
                  if (metadataBuilder != null) {
                     metadataBuilder.a(metadata);
                     this.metadata_ = (AdExtras)metadataBuilder.f();
                  }

                  // Set last, so a later field 9 in the stream takes the merge path above.
                  this.bitField0_ |= 32;
                  break;
               default:
                  // A false return from a(tag, input) ends parsing without an error.
                  boolean handled = this.a(tag, input);
                  if (!handled) {
                     done = true;
                  }
               }
            } catch (o ex) {
               // Failures leave as RuntimeException wrapping ex.a(this), an IOException first
               // becoming a new o.
               throw new RuntimeException(ex.a(this));
            } catch (IOException ex) {
               throw new RuntimeException((new o(ex.getMessage())).a(this));
            }
         }
      // The parse loop falls through here to the final return of DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE:
         break;
      case GET_PARSER:
         // Checked outside and inside the class lock, so at most one l.b is created.
         if (PARSER == null) {
            synchronized(EventBatch.class) {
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
         // Fields go out in field number order: 2, 3, one 4 per item, 5, 6, 8 and 9, then
         // b_3.a(output).
         output.a(2, this.name_);
      }

      if ((this.bitField0_ & 2) == 2) {
         output.a(3, this.timestamp_);
      }

      for(int index = 0; index < this.items_.size(); ++index) {
         output.a(4, (s)this.items_.get(index));
      }

      if ((this.bitField0_ & 4) == 4) {
         output.b(5, this.position_);
      }

      if ((this.bitField0_ & 8) == 8) {
         output.b(6, this.width_);
      }

      if ((this.bitField0_ & 16) == 16) {
         output.b(8, this.height_);
      }

      if ((this.bitField0_ & 32) == 32) {
         output.a(9, this.getMetadata());
      }

      this.b_3.a(output);
   }

   @Override
   public final int d() {
      int memoized = this.c_3;
      // A cached c_3 other than -1 is returned as is.
      if (memoized != -1) {
         return memoized;
      } else {
         int size = 0;
         if ((this.bitField0_ & 1) == 1) {
            size = size + com.appbrain.e.g.b(2, this.name_);
         }

         if ((this.bitField0_ & 2) == 2) {
            // The timestamp term is summed as long and narrowed back to int.
            size = (int)((long)size + com.appbrain.e.g.c(3, this.timestamp_));
         }

         // Adds one sized field 4 entry per item, mirroring the write loop in a(g).
         for(int index = 0; index < this.items_.size(); ++index) {
            size += com.appbrain.e.g.b(4, (s)this.items_.get(index));
         }

         if ((this.bitField0_ & 4) == 4) {
            size += com.appbrain.e.g.d(5, this.position_);
         }

         if ((this.bitField0_ & 8) == 8) {
            size += com.appbrain.e.g.d(6, this.width_);
         }

         if ((this.bitField0_ & 16) == 16) {
            size += com.appbrain.e.g.d(8, this.height_);
         }

         if ((this.bitField0_ & 32) == 32) {
            size += com.appbrain.e.g.b(9, this.getMetadata());
         }

         size += this.b_3.d();
         this.c_3 = size;
         return size;
      }
   }

   public static final class EventBatchBuilder extends l.a implements t {
      public EventBatchBuilder() {
         super(EventBatch.getDefaultInstance());
      }

      public final EventBatch.EventBatchBuilder setPosition(int value) {
         // Calls e() before writing to a_3 and returns this so setters chain.
         this.e();
         EventBatch.setPosition((EventBatch)this.a_3, value);
         return this;
      }

      /**
       * Reads a_3 directly without calling e(), unlike the setters.
       */
      public final long getTimestamp() {
         return ((EventBatch)this.a_3).getTimestamp();
      }

      public final EventBatch.EventBatchBuilder setTimestamp(long value) {
         this.e();
         EventBatch.setTimestamp((EventBatch)this.a_3, value);
         return this;
      }

      /**
       * The null behaviour is that of addItems: value.g() throws NullPointerException for a null
       * builder.
       */
      public final EventBatch.EventBatchBuilder addItems(AdEvent.AdEventBuilder value) {
         this.e();
         EventBatch.addItems((EventBatch)this.a_3, value);
         return this;
      }

      public final EventBatch.EventBatchBuilder setMetadata(AdExtras value) {
         this.e();
         EventBatch.setMetadata((EventBatch)this.a_3, value);
         return this;
      }

      public final EventBatch.EventBatchBuilder setName(String value) {
         this.e();
         EventBatch.setName((EventBatch)this.a_3, value);
         return this;
      }

      public final int getPosition() {
         return ((EventBatch)this.a_3).getPosition();
      }

      public final EventBatch.EventBatchBuilder setWidth(int value) {
         this.e();
         EventBatch.setWidth((EventBatch)this.a_3, value);
         return this;
      }

      public final EventBatch.EventBatchBuilder setHeight(int value) {
         this.e();
         EventBatch.setHeight((EventBatch)this.a_3, value);
         return this;
      }

      public final AdExtras getMetadata() {
         return ((EventBatch)this.a_3).getMetadata();
      }

      public EventBatchBuilder(byte unused) {
         this();
      }
   }
}
