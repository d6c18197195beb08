/*
 * Groups two lists of ConfigItem with three optional flags and converts them to and from a tagged
 * stream. The lists are fields 1 and 2. The flags are enabled, strict and verbose, at fields 3 to
 * 5 with bits 1, 2 and 4. Parsing appends one ConfigItem for each occurrence of tag 10 or 18, so
 * list order follows stream order, while a repeated flag keeps its last value. a(output) writes
 * both lists first and then the set flags, and d() sums the same parts and caches the total in
 * c_3. The lists have no presence bits, so an empty list writes nothing.
 */
package com.appbrain.proto;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.n;
import com.appbrain.e.o;
import com.appbrain.e.s;
import com.appbrain.e.t;
import com.appbrain.e.v;

import java.io.IOException;
import java.util.List;

public final class ConfigSet extends l implements t {
    public static volatile v PARSER;
    /**
     * Returned by both getDefaultInstanceForType and getDefaultInstance. The Builder starts from
     * it.
     */
    public static final ConfigSet DEFAULT_INSTANCE = new ConfigSet();
    // Bit mask of the optional fields that are set.
    public int bitField0_;
    public boolean enabled_;
    public boolean strict_;
    public boolean verbose_;
    /**
     * Both lists start from l.s() and hold ConfigItem entries, appended as they are parsed.
     */
    public n.e firstItems_ = l.s();
    public n.e secondItems_ = l.s();

    static {
        // Runs after DEFAULT_INSTANCE has been assigned, because static initializers run in
        // textual order.
        DEFAULT_INSTANCE.n();
    }

    public static ConfigSet getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static v parser() {
        return DEFAULT_INSTANCE.l();
    }

    public static ConfigSet getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Private, while hasEnabled and hasStrict are public. VISIT uses all three.
     */
    private boolean hasVerbose() {
        return (this.bitField0_ & 4) == 4;
    }

    @Override
    public final Object a(l.i method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ConfigSet();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Both lists are handled here, and the flags need nothing.
                this.firstItems_.b();
                this.secondItems_.b();
                return null;
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case VISIT: {
                l.j visitor = (l.j) arg0;
                ConfigSet configSet = (ConfigSet) arg1;
                // The lists go through the two-argument visitor.a. The flags pass presence flags
                // and values from both sides.
                this.firstItems_ = visitor.a(this.firstItems_, configSet.firstItems_);
                this.secondItems_ = visitor.a(this.secondItems_, configSet.secondItems_);
                this.enabled_ = visitor.a(hasEnabled(), this.enabled_, configSet.hasEnabled(), configSet.enabled_);
                this.strict_ = visitor.a(hasStrict(), this.strict_, configSet.hasStrict(), configSet.strict_);
                this.verbose_ = visitor.a(hasVerbose(), this.verbose_, configSet.hasVerbose(), configSet.verbose_);
                // Only for l.h.a are the other set's bits OR'd in. For example, 2 | 5 gives 7,
                // which marks all three flags set.
                if (visitor == l.h.a) {
                    this.bitField0_ |= configSet.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                f input = (f) arg0;
                com.appbrain.e.i registry = (com.appbrain.e.i) arg1;
                while (!done) {
                    try {
                        int tag = input.a();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // A list is replaced with l.a(list) only when its a() is false, and
                            // only before adding the newly parsed item.
                            if (!this.firstItems_.a()) {
                                this.firstItems_ = l.a(this.firstItems_);
                            }
                            // Each field-1 entry is parsed as a whole ConfigItem with
                            // ConfigItem.parser() and the registry from arg1, then appended.
                            this.firstItems_.add((ConfigItem) input.a(ConfigItem.parser(), registry));
                        } else if (tag == 18) {
                            if (!this.secondItems_.a()) {
                                this.secondItems_ = l.a(this.secondItems_);
                            }
                            this.secondItems_.add((ConfigItem) input.a(ConfigItem.parser(), registry));
                        } else if (tag == 24) {
                            this.bitField0_ |= 1;
                            this.enabled_ = input.h();
                        } else if (tag == 32) {
                            this.bitField0_ |= 2;
                            this.strict_ = input.h();
                        } else if (tag == 40) {
                            this.bitField0_ |= 4;
                            this.verbose_ = input.h();
                        } else if (!a(tag, input)) {
                            done = true;
                        }
                    } catch (o e) {
                        throw new RuntimeException(e.a(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new o(e.getMessage()).a(this));
                    }
                }
                break;
            }
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // PARSER is built once, using double-checked locking on ConfigSet.class.
                if (PARSER == null) {
                    synchronized (ConfigSet.class) {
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

    /**
     * Returns the field itself, the same list object that parsing appends to.
     */
    public final List getFirstItemsList() {
        return this.firstItems_;
    }

    /**
     * Worked example: two first items, one second item and bitField0_ = 5 write field 1 twice and
     * field 2 once. They are followed by enabled as field 3 and verbose as field 5, and strict is
     * skipped.
     */
    @Override
    public final void a(com.appbrain.e.g output) throws IOException {
        for (int i = 0; i < this.firstItems_.size(); i++) {
            output.a(1, (s) this.firstItems_.get(i));
        }
        for (int i = 0; i < this.secondItems_.size(); i++) {
            output.a(2, (s) this.secondItems_.get(i));
        }
        if ((this.bitField0_ & 1) == 1) {
            output.a(3, this.enabled_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.a(4, this.strict_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.a(5, this.verbose_);
        }
        this.b_3.a(output);
    }

    public final int getFirstItemCount() {
        return this.firstItems_.size();
    }

    public final List getSecondItemsList() {
        return this.secondItems_;
    }

    /**
     * Returns the cached c_3 when it is not -1. Otherwise it sizes each list element with its
     * field number, adds the set flags and b_3.d(), and stores the total.
     */
    @Override
    public final int d() {
        int memoized = this.c_3;
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        for (int i = 0; i < this.firstItems_.size(); i++) {
            size += com.appbrain.e.g.b(1, (s) this.firstItems_.get(i));
        }
        for (int i = 0; i < this.secondItems_.size(); i++) {
            size += com.appbrain.e.g.b(2, (s) this.secondItems_.get(i));
        }
        if ((this.bitField0_ & 1) == 1) {
            // Flags are sized by field number alone, so their values do not change the total.
            size += com.appbrain.e.g.g(3);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += com.appbrain.e.g.g(4);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += com.appbrain.e.g.g(5);
        }
        int total = size + this.b_3.d();
        this.c_3 = total;
        return total;
    }

    public final int getSecondItemCount() {
        return this.secondItems_.size();
    }

    public final boolean hasEnabled() {
        return (this.bitField0_ & 1) == 1;
    }

    public final boolean getEnabled() {
        return this.enabled_;
    }

    public final boolean hasStrict() {
        return (this.bitField0_ & 2) == 2;
    }

    public final boolean getStrict() {
        return this.strict_;
    }

    public final boolean getVerbose() {
        return this.verbose_;
    }

    /**
     * Has no setters, and the byte constructor is the one NEW_BUILDER calls.
     */
    public static final class Builder extends l.a implements t {
        public Builder() {
            super(ConfigSet.getDefaultInstance());
        }

        public Builder(byte ignored) {
            this();
        }
    }
}
