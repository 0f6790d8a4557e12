package stubserver;

/** Stand-in server: the methods of one gateway interface. */
public interface Service {

    /** The reply body for the call, null when the method isn't this service's, or a {@link Fail}. */
    Bean handle(Call call);
}
