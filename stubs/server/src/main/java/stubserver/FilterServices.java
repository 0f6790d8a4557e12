package stubserver;

/**
 * Stand-in for the platform's sensitive-word filter of a tenant (IFilterSensitiveApi.getFilters, asked by
 * SensitiveFilter when the main screen opens): the scope (1 chat messages, 2 mail, 3 both) and the words, separated
 * by commas. With scope 0 (as the server starts) the reply has no "filters", which the app reads as no filtering.
 */
public final class FilterServices implements Service {

    public int scope;
    public String words = "";

    private FilterServices() {
    }

    static void register(StubServer s) {
        s.register("IFilterSensitiveApi", new FilterServices());
    }

    @Override
    public Bean handle(Call call) {
        if (!"getFilters".equals(call.method)) {
            return null;
        }
        Bean reply = new Bean();
        if (scope != 0) {
            reply.put("filters", Integer.valueOf(scope)).put("contents", words);
        }
        return reply;
    }
}
