/*
 * Wraps one optional ConfigSet, stored as field 1, and converts it to and from a tagged stream.
 * parseFrom hands a byte array to l.a with the default instance. MERGE_FROM_STREAM parses the
 * nested set with ConfigSet.parser() and the registry passed as arg1. getConfig returns
 * ConfigSet's default instance when config_ is null. Writing and sizing both go through getConfig,
 * and only when bit 1 is set.
 */
package com.appbrain.proto;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.o;
import com.appbrain.e.t;
import com.appbrain.e.v;

import java.io.IOException;

public final class ConfigRequest extends l implements t {
    public static volatile v PARSER;
    public static final ConfigRequest DEFAULT_INSTANCE = new ConfigRequest();
    // Bit mask of the optional fields that are set.
    public int bitField0_;
    /**
     * Remains null until parsing, VISIT or other code assigns it. Presence follows bit 1, not a
     * null test.
     */
    public ConfigSet config_;

    static {
        DEFAULT_INSTANCE.n();
    }

    /**
     * Declared to throw o when the bytes cannot be read as this message.
     */
    public static ConfigRequest parseFrom(byte[] data) throws o {
        return (ConfigRequest) l.a(DEFAULT_INSTANCE, data);
    }

    public static v parser() {
        return DEFAULT_INSTANCE.l();
    }

    public static ConfigRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object a(l.i method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ConfigRequest();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case VISIT: {
                l.j visitor = (l.j) arg0;
                ConfigRequest configRequest = (ConfigRequest) arg1;
                // As a message field, config_ passes only the two values to visitor.a, without
                // presence flags.
                this.config_ = (ConfigSet) visitor.a(this.config_, configRequest.config_);
                // Only for the visitor l.h.a is the other request's bit 1 OR'd into this one.
                if (visitor == l.h.a) {
                    this.bitField0_ |= configRequest.bitField0_;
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
                            // The builder must be taken from the old config_ before the next line
                            // overwrites it. When field 1 appears twice, the second parsed set
                            // goes to builder.a on a builder of the first, and builder.f() becomes
                            // config_. On the first occurrence, the parsed set is kept as is.
                            l.a builder = (this.bitField0_ & 1) == 1 ? (ConfigSet.Builder) this.config_.p() : null;
                            ConfigSet parsed = this.config_ = (ConfigSet) input.a(ConfigSet.parser(), registry);
                            if (builder != null) {
                                builder.a(parsed);
                                this.config_ = (ConfigSet) builder.f();
                            }
                            this.bitField0_ |= 1;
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
                // Double-checked creation of PARSER under the class lock, so concurrent callers
                // share one instance.
                if (PARSER == null) {
                    synchronized (ConfigRequest.class) {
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
            // getConfig is used here, so a set bit with a null config_ writes the default
            // ConfigSet.
            output.a(1, getConfig());
        }
        this.b_3.a(output);
    }

    public final boolean hasConfig() {
        return (this.bitField0_ & 1) == 1;
    }

    /**
     * Returns the default ConfigSet instead of null, so callers can read from the result without a
     * null check.
     */
    public final ConfigSet getConfig() {
        ConfigSet current = this.config_;
        return current == null ? ConfigSet.getDefaultInstanceForType() : current;
    }

    @Override
    public final int d() {
        int memoized = this.c_3;
        if (memoized != -1) {
            return memoized;
        }
        // Cached in c_3 after the first computation. Field 1 is sized from getConfig(), which
        // matches what a(output) writes.
        int size = ((this.bitField0_ & 1) == 1 ? com.appbrain.e.g.b(1, getConfig()) : 0) + this.b_3.d();
        this.c_3 = size;
        return size;
    }

    /**
     * Has no setters and starts from the shared default instance.
     */
    public static final class Builder extends l.a implements t {
        public Builder() {
            super(ConfigRequest.getDefaultInstanceForType());
        }

        public Builder(byte ignored) {
            this();
        }
    }
}
