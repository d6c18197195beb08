/*
 * Holds an optional AdSettings plus eight optional string, enum, time, flag and counter fields,
 * and converts them to and from a tag-based byte stream. Each static setter stores a value and
 * sets that field's presence bit, and the nested builder calls e() before forwarding to them on
 * the instance it holds. The a(l.i, ...) dispatcher creates instances and builders, runs VISIT,
 * parses a stream and lazily builds the parser. The writer and d() both check the same bits, so
 * only present fields are emitted and counted, and d() keeps its result in c_3. DEFAULT_INSTANCE
 * is built in the static block.
 */
package com.appbrain.proto;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.o;
import com.appbrain.e.t;
import com.appbrain.e.v;

import java.io.IOException;

/**
 * Serializable event record whose optional fields each own one bit in bitField0_ (info 1,
 * packageName 2, type 4, time 8, sentTime 16, referrer 32, clientId 64, verified 128, sequence
 * 256); only fields with their bit set are written or sized.
 */
public final class LogEvent extends l implements t {
  /**
   * Set once by the double-checked lock in the GET_PARSER case; volatile so that other threads see
   * the finished object.
   */
  public static volatile v PARSER;
  public static final LogEvent DEFAULT_INSTANCE;
  public int bitField0_;
  public AdSettings info_;
  public String packageName_ = "";
  /**
   * Defaults to 3, the number the parse switch maps to EventType.CLICK, but hasType stays false
   * until bit 4 is set.
   */
  public int type_ = 3;
  public long time_;
  public long sentTime_;
  public String referrer_ = "";
  public String clientId_ = "";
  public boolean verified_;
  public long sequence_;

  public static LogEventBuilder newBuilder() {
    return (LogEventBuilder) DEFAULT_INSTANCE.p();
  }

  private AdSettings getInfo() {
    AdSettings adSettings = this.info_;
    return adSettings == null ? AdSettings.getDefaultInstance() : adSettings;
  }

  public static void setInfo(LogEvent logEvent, AdSettings adSettings) {
    // Throws NullPointerException on null before any state changes, so a failed call leaves
    // bitField0_ untouched.
    adSettings.getClass();
    logEvent.info_ = adSettings;
    logEvent.bitField0_ |= 1;
  }

  private boolean hasPackageName() {
    return (this.bitField0_ & 2) == 2;
  }

  public static void setPackageName(LogEvent logEvent, String value) {
    // A null name throws before the bit is set, so presence never covers a missing value.
    value.getClass();
    logEvent.bitField0_ |= 2;
    logEvent.packageName_ = value;
  }

  private boolean hasType() {
    return (this.bitField0_ & 4) == 4;
  }

  /**
   * Stores the int from eventType.a() rather than the enum, so type_ holds the number that is
   * written to and read from the stream.
   */
  public static void setType(LogEvent logEvent, EventType eventType) {
    eventType.getClass();
    logEvent.bitField0_ |= 4;
    logEvent.type_ = eventType.a();
  }

  private boolean hasTime() {
    return (this.bitField0_ & 8) == 8;
  }

  public static void setTime(LogEvent logEvent, long time) {
    logEvent.bitField0_ |= 8;
    logEvent.time_ = time;
  }

  private boolean hasSentTime() {
    return (this.bitField0_ & 16) == 16;
  }

  public static void setSentTime(LogEvent logEvent, long sentTime) {
    logEvent.bitField0_ |= 16;
    logEvent.sentTime_ = sentTime;
  }

  private boolean hasReferrer() {
    return (this.bitField0_ & 32) == 32;
  }

  public static void setReferrer(LogEvent logEvent, String value) {
    value.getClass();
    logEvent.bitField0_ |= 32;
    logEvent.referrer_ = value;
  }

  private boolean hasClientId() {
    return (this.bitField0_ & 64) == 64;
  }

  public static void setClientId(LogEvent logEvent, String value) {
    value.getClass();
    logEvent.bitField0_ |= 64;
    logEvent.clientId_ = value;
  }

  private boolean hasVerified() {
    return (this.bitField0_ & 128) == 128;
  }

  /**
   * Takes no argument and can only store true; verified_ false with bit 128 set can come only from
   * parsing or VISIT.
   */
  public static void setVerified(LogEvent logEvent) {
    logEvent.bitField0_ |= 128;
    logEvent.verified_ = true;
  }

  private boolean hasSequence() {
    return (this.bitField0_ & 256) == 256;
  }

  public static void setSequence(LogEvent logEvent, long sequence) {
    logEvent.bitField0_ |= 256;
    logEvent.sequence_ = sequence;
  }

  public static LogEvent getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static v getParser() {
    return DEFAULT_INSTANCE.l();
  }

  @Override
  public final Object a(l.i op, Object arg0, Object arg1) {
    switch (op) {
      case NEW_MUTABLE_INSTANCE:
        return new LogEvent();
      case IS_INITIALIZED:
        return DEFAULT_INSTANCE;
      // No work is needed here: unlike EventBatch, this class has no list field.
      case MAKE_IMMUTABLE:
        return null;
      case NEW_BUILDER:
        return new LogEventBuilder((byte) 0);
      case VISIT:
        l.j visitor = (l.j) arg0;
        LogEvent logEvent = (LogEvent) arg1;
        // info_ goes to visitor.a without presence flags, while every other field passes both
        // sides' has-flags with its value.
        this.info_ = (AdSettings) visitor.a(this.info_, logEvent.info_);
        this.packageName_ = visitor.a(hasPackageName(), this.packageName_, logEvent.hasPackageName(), logEvent.packageName_);
        this.type_ = visitor.a(hasType(), this.type_, logEvent.hasType(), logEvent.type_);
        this.time_ = visitor.a(hasTime(), this.time_, logEvent.hasTime(), logEvent.time_);
        this.sentTime_ = visitor.a(hasSentTime(), this.sentTime_, logEvent.hasSentTime(), logEvent.sentTime_);
        this.referrer_ = visitor.a(hasReferrer(), this.referrer_, logEvent.hasReferrer(), logEvent.referrer_);
        this.clientId_ = visitor.a(hasClientId(), this.clientId_, logEvent.hasClientId(), logEvent.clientId_);
        this.verified_ = visitor.a(hasVerified(), this.verified_, logEvent.hasVerified(), logEvent.verified_);
        this.sequence_ = visitor.a(hasSequence(), this.sequence_, logEvent.hasSequence(), logEvent.sequence_);
        // Only the merge visitor ORs presence bits; other visitors leave bitField0_ as they were,
        // so a field set on either side counts as present after a merge.
        if (visitor == l.h.a) {
          this.bitField0_ |= logEvent.bitField0_;
        }
        return this;
      case MERGE_FROM_STREAM:
        f input = (f) arg0;
        com.appbrain.e.i registry = (com.appbrain.e.i) arg1;
        boolean done = false;
        // Ends on tag 0 or when a(tag, input) returns false for a tag no branch matched.
        while (!done) {
          try {
            int tag = input.a();
            if (tag == 0) {
              break;
            }
            // Tags are field number times 8 plus a wire type: 10 = 1*8+2, 18 = 2*8+2, 32 = 4*8, 40
            // = 5*8, 48 = 6*8, 58 = 7*8+2, 66 = 8*8+2, 72 = 9*8, 88 = 11*8.
            if (tag == 10) {
              // If info is already present, a builder from the current info_ receives the parsed
              // value through a() and its f() result is stored. Otherwise the parsed value is
              // stored directly.
              l.a adSettingsBuilder = (this.bitField0_ & 1) == 1 ? (AdSettings.AdSettingsBuilder) this.info_.p() : null;
              AdSettings adSettings = (AdSettings) input.a(AdSettings.getParser(), registry);
              this.info_ = adSettings;
              if (adSettingsBuilder != null) {
                adSettingsBuilder.a(adSettings);
                this.info_ = (AdSettings) adSettingsBuilder.f();
              }
              this.bitField0_ |= 1;
            } else if (tag == 18) {
              String value = input.i();
              this.bitField0_ |= 2;
              this.packageName_ = value;
            } else if (tag == 32) {
              int value = input.k();
              EventType eventType;
              // Only 3 to 10 are accepted. Reading 5 gives UNINSTALL, so type_ becomes 5 and bit 4
              // is set; reading 2 gives null, so the value goes to super.a(4, 2) and type_ and bit
              // 4 keep their earlier state.
              switch (value) {
                case 3:
                  eventType = EventType.CLICK;
                  break;
                case 4:
                  eventType = EventType.INSTALL;
                  break;
                case 5:
                  eventType = EventType.UNINSTALL;
                  break;
                case 6:
                  eventType = EventType.FINAL_CHECK;
                  break;
                case 7:
                  eventType = EventType.INVALID_URL;
                  break;
                case 8:
                  eventType = EventType.INTERNAL_LOG;
                  break;
                case 9:
                  eventType = EventType.CANCELED_CLICK;
                  break;
                case 10:
                  eventType = EventType.VALID_URL;
                  break;
                default:
                  eventType = null;
                  break;
              }
              // Unrecognized enum values are kept as unknown fields
              if (eventType == null) {
                super.a(4, value);
              } else {
                this.bitField0_ |= 4;
                // Stores the raw number read, not the enum, in line with setType.
                this.type_ = value;
              }
            } else if (tag == 40) {
              this.bitField0_ |= 8;
              this.time_ = input.d();
            } else if (tag == 48) {
              this.bitField0_ |= 16;
              this.sentTime_ = input.d();
            } else if (tag == 58) {
              String value = input.i();
              this.bitField0_ |= 32;
              this.referrer_ = value;
            } else if (tag == 66) {
              String value = input.i();
              this.bitField0_ |= 64;
              this.clientId_ = value;
            } else if (tag == 72) {
              this.bitField0_ |= 128;
              this.verified_ = input.h();
            } else if (tag == 88) {
              this.bitField0_ |= 256;
              this.sequence_ = input.d();
            } else if (!a(tag, input)) {
              done = true;
            }
          } catch (o e) {
            throw new RuntimeException(e.a(this));
          } catch (IOException e) {
            throw new RuntimeException(new o(e.getMessage()).a(this));
          }
        }
        return DEFAULT_INSTANCE;
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        // The second null test inside the lock keeps two threads from each storing their own l.b.
        if (PARSER == null) {
          synchronized (LogEvent.class) {
            if (PARSER == null) {
              PARSER = new l.b(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      default:
        throw new UnsupportedOperationException();
    }
  }

  @Override
  public final void a(com.appbrain.e.g outputStream) throws IOException {
    // Fields go out in ascending field-number order (1, 2, 4 to 9, then 11), each only when its
    // presence bit is set.
    if ((this.bitField0_ & 1) == 1) {
      outputStream.a(1, getInfo());
    }
    if ((this.bitField0_ & 2) == 2) {
      outputStream.a(2, this.packageName_);
    }
    if ((this.bitField0_ & 4) == 4) {
      // Written from the stored int, so whatever number setType or the parser put there is what
      // appears in the stream.
      outputStream.b(4, this.type_);
    }
    if ((this.bitField0_ & 8) == 8) {
      outputStream.a(5, this.time_);
    }
    if ((this.bitField0_ & 16) == 16) {
      outputStream.a(6, this.sentTime_);
    }
    if ((this.bitField0_ & 32) == 32) {
      outputStream.a(7, this.referrer_);
    }
    if ((this.bitField0_ & 64) == 64) {
      outputStream.a(8, this.clientId_);
    }
    if ((this.bitField0_ & 128) == 128) {
      outputStream.a(9, this.verified_);
    }
    if ((this.bitField0_ & 256) == 256) {
      outputStream.a(11, this.sequence_);
    }
    // b_3 follows all fields, and d() adds its size so the two stay consistent.
    this.b_3.a(outputStream);
  }

  @Override
  public final int d() {
    // -1 means no size has been computed yet; once computed, later calls return c_3 without
    // rereading the fields.
    int cached = this.c_3;
    if (cached != -1) {
      return cached;
    }
    // Each term below is guarded by the same bit test the writer uses, so an absent field adds
    // nothing.
    int size = (this.bitField0_ & 1) == 1 ? 0 + com.appbrain.e.g.b(1, getInfo()) : 0;
    if ((this.bitField0_ & 2) == 2) {
      size += com.appbrain.e.g.b(2, this.packageName_);
    }
    if ((this.bitField0_ & 4) == 4) {
      size += com.appbrain.e.g.e(4, this.type_);
    }
    if ((this.bitField0_ & 8) == 8) {
      size += com.appbrain.e.g.c(5, this.time_);
    }
    if ((this.bitField0_ & 16) == 16) {
      size += com.appbrain.e.g.c(6, this.sentTime_);
    }
    if ((this.bitField0_ & 32) == 32) {
      size += com.appbrain.e.g.b(7, this.referrer_);
    }
    if ((this.bitField0_ & 64) == 64) {
      size += com.appbrain.e.g.b(8, this.clientId_);
    }
    if ((this.bitField0_ & 128) == 128) {
      // The size for verified is computed from the field number alone, so it does not depend on
      // whether verified_ is true or false.
      size += com.appbrain.e.g.g(9);
    }
    if ((this.bitField0_ & 256) == 256) {
      size += com.appbrain.e.g.c(11, this.sequence_);
    }
    // The total includes b_3.d() because the writer emits b_3 after the fields.
    int total = this.b_3.d() + size;
    this.c_3 = total;
    return total;
  }

  static {
    // The instance is assigned to DEFAULT_INSTANCE before n() is called on it; getDefaultInstance,
    // the builder constructor and several dispatcher cases rely on it being set.
    LogEvent defaultInstance = new LogEvent();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstance.n();
  }

  /**
   * Each setter calls e() and then forwards to the matching static LogEvent setter on a_3,
   * returning the builder so that calls can be chained.
   */
  public static final class LogEventBuilder extends l.a implements t {
    public LogEventBuilder() {
      super(LogEvent.getDefaultInstance());
    }

    /**
     * The constructor that NEW_BUILDER calls; the byte only picks this overload.
     */
    public LogEventBuilder(byte ignored) {
      this();
    }

    public final LogEventBuilder setVerified() {
      // e() comes before every change made through this builder, a step the static setters do not
      // take on their own.
      e();
      LogEvent.setVerified((LogEvent) this.a_3);
      return this;
    }

    public final LogEventBuilder setTime(long time) {
      e();
      LogEvent.setTime((LogEvent) this.a_3, time);
      return this;
    }

    public final LogEventBuilder setInfo(AdSettings info) {
      e();
      LogEvent.setInfo((LogEvent) this.a_3, info);
      return this;
    }

    public final LogEventBuilder setType(EventType type) {
      e();
      LogEvent.setType((LogEvent) this.a_3, type);
      return this;
    }

    public final LogEventBuilder setPackageName(String packageName) {
      e();
      LogEvent.setPackageName((LogEvent) this.a_3, packageName);
      return this;
    }

    public final LogEventBuilder setSentTime(long sentTime) {
      e();
      LogEvent.setSentTime((LogEvent) this.a_3, sentTime);
      return this;
    }

    public final LogEventBuilder setReferrer(String referrer) {
      e();
      LogEvent.setReferrer((LogEvent) this.a_3, referrer);
      return this;
    }

    public final LogEventBuilder setSequence(long sequence) {
      e();
      LogEvent.setSequence((LogEvent) this.a_3, sequence);
      return this;
    }

    public final LogEventBuilder setClientId(String clientId) {
      e();
      LogEvent.setClientId((LogEvent) this.a_3, clientId);
      return this;
    }
  }
}
