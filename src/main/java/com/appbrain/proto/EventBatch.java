/*
 * Holds an optional AdSettings, a repeated list of strings and five optional scalar or string
 * fields, and converts them to and from a tag-based byte stream. Static setters store a value and
 * set its presence bit, and the nested builder calls e() before forwarding to them on the instance
 * it holds. The a(l.i, ...) dispatcher handles instance creation, VISIT, stream parsing and lazy
 * parser creation. Parsing and writing use the same field numbers, and d() computes the encoded
 * size once and keeps it in c_3. The static block builds DEFAULT_INSTANCE, which newBuilder, the
 * builder constructor and several dispatcher cases return or start from.
 */
package com.appbrain.proto;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.n;
import com.appbrain.e.o;
import com.appbrain.e.t;
import com.appbrain.e.v;

import java.io.IOException;

/**
 * Batch message; bitField0_ tracks info 1, label 2, time 4, level 8, enabled 16, code 32, while
 * repeated items have no presence bit and are written whenever the list is non-empty.
 */
public final class EventBatch extends l implements t {
  /**
   * Created lazily by the GET_PARSER case; volatile so the double-checked lock there publishes a
   * fully built object.
   */
  public static volatile v PARSER;
  public static final EventBatch DEFAULT_INSTANCE;
  public int bitField0_;
  public AdSettings info_;
  /**
   * Starts as l.s(); whenever a() on the list returns false, ensureItemsIsMutable or the parse
   * loop replaces it with l.a(items_) before anything is appended.
   */
  public n.e items_ = l.s();
  public String label_ = "";
  public long time_;
  public int level_;
  public boolean enabled_;
  public int code_;

  public static EventBatchBuilder newBuilder() {
    return (EventBatchBuilder) DEFAULT_INSTANCE.p();
  }

  public final AdSettings getInfo() {
    AdSettings adSettings = this.info_;
    // Never returns null while AdSettings.getDefaultInstance() does not: a fresh instance has
    // info_ null and falls back to that default.
    return adSettings == null ? AdSettings.getDefaultInstance() : adSettings;
  }

  public static void setInfo(EventBatch eventBatch, AdSettings adSettings) {
    // getClass() throws NullPointerException on a null argument before info_ or bitField0_ change.
    adSettings.getClass();
    eventBatch.info_ = adSettings;
    eventBatch.bitField0_ |= 1;
  }

  /**
   * Both static add methods call this before appending, and the parse loop repeats the same check
   * inline, so every append works on a list for which a() returned true.
   */
  public final void ensureItemsIsMutable() {
    if (!this.items_.a()) {
      this.items_ = l.a(this.items_);
    }
  }

  /**
   * Appends to the existing items rather than replacing them.
   */
  public static void addAllItems(EventBatch eventBatch, Iterable values) {
    eventBatch.ensureItemsIsMutable();
    // The mutability check must come first, because the values are appended straight into items_.
    com.appbrain.e.a.a(values, eventBatch.items_);
  }

  public static void addItems(EventBatch eventBatch, String value) {
    value.getClass();
    eventBatch.ensureItemsIsMutable();
    eventBatch.items_.add(value);
  }

  public static void setLabel(EventBatch eventBatch, String value) {
    value.getClass();
    // The presence bit is set only after the null check has passed, so a rejected value leaves the
    // message unchanged.
    eventBatch.bitField0_ |= 2;
    eventBatch.label_ = value;
  }

  /**
   * Private and read only by the VISIT case, which passes it alongside the other side's flag.
   */
  private boolean hasTime() {
    return (this.bitField0_ & 4) == 4;
  }

  public static void setTime(EventBatch eventBatch, long time) {
    eventBatch.bitField0_ |= 4;
    eventBatch.time_ = time;
  }

  public static void setLevel(EventBatch eventBatch, int level) {
    eventBatch.bitField0_ |= 8;
    eventBatch.level_ = level;
  }

  private boolean hasEnabled() {
    return (this.bitField0_ & 16) == 16;
  }

  /**
   * Takes no argument and can only store true; enabled_ can hold false with bit 16 set only after
   * parsing or VISIT.
   */
  public static void setEnabled(EventBatch eventBatch) {
    eventBatch.bitField0_ |= 16;
    eventBatch.enabled_ = true;
  }

  private boolean hasCode() {
    return (this.bitField0_ & 32) == 32;
  }

  public static void setCode(EventBatch eventBatch, int code) {
    eventBatch.bitField0_ |= 32;
    eventBatch.code_ = code;
  }

  public static EventBatch getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public final Object a(l.i op, Object arg0, Object arg1) {
    switch (op) {
      case NEW_MUTABLE_INSTANCE:
        return new EventBatch();
      case IS_INITIALIZED:
        return DEFAULT_INSTANCE;
      case MAKE_IMMUTABLE:
        // items_ is the only list field, so it is the only thing this case calls b() on.
        this.items_.b();
        return null;
      case NEW_BUILDER:
        return new EventBatchBuilder((byte) 0);
      case VISIT:
        l.j visitor = (l.j) arg0;
        EventBatch eventBatch = (EventBatch) arg1;
        // info_ and items_ go to visitor.a without presence flags, while each scalar below passes
        // both sides' has-flags along with the values.
        this.info_ = (AdSettings) visitor.a(this.info_, eventBatch.info_);
        this.items_ = visitor.a(this.items_, eventBatch.items_);
        this.label_ = visitor.a(hasLabel(), this.label_, eventBatch.hasLabel(), eventBatch.label_);
        this.time_ = visitor.a(hasTime(), this.time_, eventBatch.hasTime(), eventBatch.time_);
        this.level_ = visitor.a(hasLevel(), this.level_, eventBatch.hasLevel(), eventBatch.level_);
        this.enabled_ = visitor.a(hasEnabled(), this.enabled_, eventBatch.hasEnabled(), eventBatch.enabled_);
        this.code_ = visitor.a(hasCode(), this.code_, eventBatch.hasCode(), eventBatch.code_);
        // Presence bits are ORed in only when the visitor is l.h.a; for any other visitor
        // bitField0_ stays as it was.
        if (visitor == l.h.a) {
          this.bitField0_ |= eventBatch.bitField0_;
        }
        return this;
      case MERGE_FROM_STREAM:
        f input = (f) arg0;
        com.appbrain.e.i registry = (com.appbrain.e.i) arg1;
        boolean done = false;
        // The loop stops on tag 0 or when a(tag, input) returns false for a tag none of the
        // branches matched.
        while (!done) {
          try {
            int tag = input.a();
            if (tag == 0) {
              break;
            }
            // Each tag is field number times 8 plus a wire type: 10 = 1*8+2, 18 = 2*8+2, 34 =
            // 4*8+2, 40 = 5*8, 48 = 6*8, 56 = 7*8, 64 = 8*8, matching the field numbers the writer
            // uses.
            if (tag == 10) {
              // If info is already present, the parsed value is passed through a() to a builder
              // taken from the current info_ and the builder's f() result is stored. Otherwise the
              // parsed value is stored as read.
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
              // The same check as ensureItemsIsMutable, done inline; each tag-18 occurrence
              // appends one string, so repeated entries keep their stream order.
              if (!this.items_.a()) {
                this.items_ = l.a(this.items_);
              }
              this.items_.add(value);
            } else if (tag == 34) {
              String value = input.i();
              this.bitField0_ |= 2;
              this.label_ = value;
            } else if (tag == 40) {
              this.bitField0_ |= 4;
              this.time_ = input.d();
            } else if (tag == 48) {
              this.bitField0_ |= 8;
              this.level_ = input.e();
            } else if (tag == 56) {
              this.bitField0_ |= 16;
              this.enabled_ = input.h();
            } else if (tag == 64) {
              this.bitField0_ |= 32;
              this.code_ = input.e();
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
        // Double-checked locking: the second null test inside the lock means at most one l.b is
        // ever stored in PARSER.
        if (PARSER == null) {
          synchronized (EventBatch.class) {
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
    // Fields are written in ascending field-number order, and each optional one only when its
    // presence bit is set.
    if ((this.bitField0_ & 1) == 1) {
      outputStream.a(1, getInfo());
    }
    // Items have no presence bit: each entry is written as field 2, and an empty list writes
    // nothing.
    for (int index = 0; index < this.items_.size(); index++) {
      outputStream.a(2, (String) this.items_.get(index));
    }
    if ((this.bitField0_ & 2) == 2) {
      outputStream.a(4, this.label_);
    }
    if ((this.bitField0_ & 4) == 4) {
      outputStream.a(5, this.time_);
    }
    if ((this.bitField0_ & 8) == 8) {
      outputStream.b(6, this.level_);
    }
    if ((this.bitField0_ & 16) == 16) {
      outputStream.a(7, this.enabled_);
    }
    if ((this.bitField0_ & 32) == 32) {
      outputStream.b(8, this.code_);
    }
    // b_3 is written after every field, and its d() is likewise counted in the size.
    this.b_3.a(outputStream);
  }

  @Override
  public final int d() {
    // c_3 is -1 until the first call stores a result; later calls return the stored value without
    // recomputing.
    int cached = this.c_3;
    if (cached != -1) {
      return cached;
    }
    int codeSize = 0;
    // Like the writer, this counts info only when bit 1 is set, using getInfo().
    int infoSize = (this.bitField0_ & 1) == 1 ? com.appbrain.e.g.b(1, getInfo()) + 0 : 0;
    int itemsSize = 0;
    // Only the string sizes are summed here; with three items, the line below adds three more
    // bytes for their tags.
    for (int index = 0; index < this.items_.size(); index++) {
      itemsSize += com.appbrain.e.g.b((String) this.items_.get(index));
    }
    // one tag byte per repeated item
    int size = infoSize + itemsSize + this.items_.size();
    if ((this.bitField0_ & 2) == 2) {
      size += com.appbrain.e.g.b(4, this.label_);
    }
    if ((this.bitField0_ & 4) == 4) {
      size += com.appbrain.e.g.c(5, this.time_);
    }
    if ((this.bitField0_ & 8) == 8) {
      size += com.appbrain.e.g.d(6, this.level_);
    }
    if ((this.bitField0_ & 16) == 16) {
      size += com.appbrain.e.g.g(7);
    }
    if ((this.bitField0_ & 32) == 32) {
      // Kept apart from size but added into the same total below, so the result matches what the
      // writer emits.
      codeSize = com.appbrain.e.g.d(8, this.code_);
    }
    // The total includes b_3.d(), because the writer emits b_3 too.
    int total = this.b_3.d() + size + codeSize;
    this.c_3 = total;
    return total;
  }

  static {
    // DEFAULT_INSTANCE must be assigned before n() is called on it; the builder constructor reads
    // it through getDefaultInstance.
    EventBatch eventBatch = new EventBatch();
    DEFAULT_INSTANCE = eventBatch;
    eventBatch.n();
  }

  /**
   * Each setter calls e() before changing a_3, the EventBatch this builder holds, and returns the
   * builder so that calls can be chained.
   */
  public static final class EventBatchBuilder extends l.a implements t {
    public EventBatchBuilder() {
      super(EventBatch.getDefaultInstance());
    }

    /**
     * The variant that the NEW_BUILDER case calls; the byte is not used.
     */
    public EventBatchBuilder(byte ignored) {
      this();
    }

    public final EventBatchBuilder setEnabled() {
      // e() runs before every change made through this builder; the static setters alone do not
      // call it.
      e();
      EventBatch.setEnabled((EventBatch) this.a_3);
      return this;
    }

    public final EventBatchBuilder setCode(int code) {
      e();
      EventBatch.setCode((EventBatch) this.a_3, code);
      return this;
    }

    public final EventBatchBuilder setLevel(int level) {
      e();
      EventBatch.setLevel((EventBatch) this.a_3, level);
      return this;
    }

    public final EventBatchBuilder setInfo(AdSettings info) {
      e();
      EventBatch.setInfo((EventBatch) this.a_3, info);
      return this;
    }

    public final EventBatchBuilder setLabel(String label) {
      e();
      EventBatch.setLabel((EventBatch) this.a_3, label);
      return this;
    }

    public final EventBatchBuilder setTime(long time) {
      e();
      EventBatch.setTime((EventBatch) this.a_3, time);
      return this;
    }

    public final EventBatchBuilder addItems(String items) {
      e();
      EventBatch.addItems((EventBatch) this.a_3, items);
      return this;
    }

    public final EventBatchBuilder addAllItems(Iterable values) {
      e();
      EventBatch.addAllItems((EventBatch) this.a_3, values);
      return this;
    }

    /**
     * The read accessors go straight to a_3 and do not call e().
     */
    public final boolean hasLabel() {
      return ((EventBatch) this.a_3).hasLabel();
    }

    public final String getLabel() {
      return ((EventBatch) this.a_3).getLabel();
    }

    public final boolean hasLevel() {
      return ((EventBatch) this.a_3).hasLevel();
    }

    public final int getLevel() {
      return ((EventBatch) this.a_3).getLevel();
    }
  }

  /**
   * Public because VISIT calls it on the other instance and the builder forwards to it.
   */
  public final boolean hasLabel() {
    return (this.bitField0_ & 2) == 2;
  }

  public final String getLabel() {
    return this.label_;
  }

  public final boolean hasLevel() {
    return (this.bitField0_ & 8) == 8;
  }

  public final int getLevel() {
    return this.level_;
  }
}
