/*
 * Carries a telemetry record: an enabled_ flag (field 1, bit 1), a repeated list of AdSource
 * events (field 2), repeated float samples (field 3), durationMs_ (field 4, bit 2) and version_
 * (field 5, bit 4). parseFrom hands a byte array and DEFAULT_INSTANCE to l.a, and the getters read
 * counts and entries back. Samples may arrive as a packed run under tag 26 or one at a time under
 * tag 29, and both forms append to samples_. a(g) writes each sample as its own field 3 entry, and
 * d() sizes them to match.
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

public final class Telemetry extends l implements t {
   public int bitField0_;
   public boolean enabled_;
   public n.e events_ = s();
   /**
    * Repeated floats with no presence bit; getSampleCount and getSample read it by position.
    */
   public n.c samples_ = r();
   public int durationMs_;
   public String version_ = "";
   public static final Telemetry DEFAULT_INSTANCE = new Telemetry();
   public static volatile v PARSER;

   public Telemetry() {
   }

   private boolean hasEnabled() {
      return (this.bitField0_ & 1) == 1;
   }

   private boolean hasDurationMs() {
      return (this.bitField0_ & 2) == 2;
   }

   private boolean hasVersion() {
      return (this.bitField0_ & 4) == 4;
   }

   public final int getEventsCount() {
      return this.events_.size();
   }

   public final int getSampleCount() {
      return this.samples_.size();
   }

   /**
    * Casts the stored entry to AdSource; index must be below getEventsCount().
    */
   public final AdSource getEvent(int index) {
      return (AdSource)this.events_.get(index);
   }

   /**
    * Parses the whole array starting from DEFAULT_INSTANCE; failures are declared as o.
    */
   public static Telemetry parseFrom(byte[] data) throws o {
      return (Telemetry)l.a(DEFAULT_INSTANCE, data);
   }

   public static Telemetry getDefaultInstance() {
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
         return new Telemetry();
      case IS_INITIALIZED:
         return DEFAULT_INSTANCE;
      case MAKE_IMMUTABLE:
         // Both lists get b(); the scalar fields are left alone.
         this.events_.b();
         this.samples_.b();
         return null;
      case NEW_BUILDER:
         return new Telemetry.TelemetryBuilder((byte) 0);
      case VISIT:
         l.j visitor = (l.j)arg0;
         Telemetry other = (Telemetry)arg1;
         this.enabled_ = visitor.a(this.hasEnabled(), this.enabled_, other.hasEnabled(), other.enabled_);
         this.events_ = visitor.a(this.events_, other.events_);
         this.samples_ = visitor.a(this.samples_, other.samples_);
         this.durationMs_ = visitor.a(this.hasDurationMs(), this.durationMs_, other.hasDurationMs(), other.durationMs_);
         this.version_ = visitor.a(this.hasVersion(), this.version_, other.hasVersion(), other.version_);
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

               // Tags: 8 enabled (1 * 8), 18 one event (2 * 8 + 2), 26 a packed sample run (3 * 8
               // + 2), 29 one sample (3 * 8 + 5), 32 duration (4 * 8) and 42 version (5 * 8 + 2).
               int tag = input.a();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 8:
                  this.bitField0_ |= 1;
                  this.enabled_ = input.h();
                  break;
               case 18:
                  n.e events = this.events_;
                  if (!events.a()) {
                     this.events_ = l.a(events);
                  }

                  // Each occurrence appends one AdSource in stream order and keeps earlier ones.
                  this.events_.add((AdSource)input.a(AdSource.getParser(), registry));
                  break;
               case 26:
                  // Packed samples: read floats until the length limit is reached.
                  int length = input.l();
                  int oldLimit = input.b(length);
                  // The list is swapped only when a() is false and bytes remain; a run with m()
                  // already 0 leaves samples_ as it is.
                  if (!this.samples_.a() && input.m() > 0) {
                     n.c packedSamples = this.samples_;
                     int currentSize = packedSamples.size();
                     this.samples_ = packedSamples.a(currentSize + length / 4);
                  }

                  while(input.m() > 0) {
                     this.samples_.a(input.c());
                  }

                  // oldLimit, the value b(length) returned, goes back in here after the loop; the
                  // two calls bracket the packed read and must stay paired.
                  input.c(oldLimit);
                  break;
               case 29:
                  // A single sample goes through the same swap check as the list cases before it
                  // is appended.
                  n.c samples = this.samples_;
                  if (!samples.a()) {
                     this.samples_ = l.a(samples);
                  }

                  this.samples_.a(input.c());
                  break;
               case 32:
                  this.bitField0_ |= 2;
                  this.durationMs_ = input.e();
                  break;
               case 42:
                  // A repeated field 5 replaces the earlier version string.
                  String version = input.i();
                  this.bitField0_ |= 4;
                  this.version_ = version;
                  break;
               default:
                  boolean handled = this.a(tag, input);
                  if (!handled) {
                     done = true;
                  }
               }
            } catch (o ex) {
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
            synchronized(Telemetry.class) {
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
         output.a(1, this.enabled_);
      }

      int index;
      for(index = 0; index < this.events_.size(); ++index) {
         output.a(2, (s)this.events_.get(index));
      }

      for(index = 0; index < this.samples_.size(); ++index) {
         // Samples are written one field 3 entry each, not as a packed run, even when they arrived
         // under tag 26.
         output.a(3, this.samples_.b(index));
      }

      if ((this.bitField0_ & 2) == 2) {
         output.b(4, this.durationMs_);
      }

      if ((this.bitField0_ & 4) == 4) {
         output.a(5, this.version_);
      }

      this.b_3.a(output);
   }

   public final float getSample(int index) {
      return this.samples_.b(index);
   }

   public final int getDurationMs() {
      return this.durationMs_;
   }

   public final String getVersion() {
      return this.version_;
   }

   @Override
   public final int d() {
      int memoized = this.c_3;
      if (memoized != -1) {
         return memoized;
      } else {
         int size = 0;
         if ((this.bitField0_ & 1) == 1) {
            // The enabled term is g(1), which takes only the field number, so true and false add
            // the same.
            size = size + com.appbrain.e.g.g(1);
         }

         int index;
         for(index = 0; index < this.events_.size(); ++index) {
            size += com.appbrain.e.g.b(2, (s)this.events_.get(index));
         }

         // Each sample takes four bytes plus one tag byte.
         size = size + this.samples_.size() * 4 + this.samples_.size();
         // The samples term just above adds five bytes each, so 3 samples add 3 * 4 + 3 = 15.
         if ((this.bitField0_ & 2) == 2) {
            size += com.appbrain.e.g.d(4, this.durationMs_);
         }

         if ((this.bitField0_ & 4) == 4) {
            size += com.appbrain.e.g.b(5, this.version_);
         }

         size += this.b_3.d();
         this.c_3 = size;
         return size;
      }
   }

   public static final class TelemetryBuilder extends l.a implements t {
      public TelemetryBuilder() {
         super(Telemetry.getDefaultInstance());
      }

      public TelemetryBuilder(byte unused) {
         this();
      }
   }
}
