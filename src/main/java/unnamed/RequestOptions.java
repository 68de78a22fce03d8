/*
 * Builds options on BaseOptions. create applies the params built by an empty OptionParams.Builder,
 * and withParams casts the result of applyParams back to RequestOptions. equals matches only other
 * RequestOptions, then defers to BaseOptions.
 */
package unnamed;

public final class RequestOptions extends BaseOptions {
    public static RequestOptions create() {
        return new RequestOptions().withDefaults();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RequestOptions ? super.equals(other) : false;
    }

    public RequestOptions withBuilder(OptionParams.Builder builder) {
        return this.withParams(builder.build());
    }

    public RequestOptions withDefaults() {
        return this.withBuilder(new OptionParams.Builder());
    }

    public RequestOptions withParams(OptionParams params) {
        return (RequestOptions)this.applyParams(params);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
