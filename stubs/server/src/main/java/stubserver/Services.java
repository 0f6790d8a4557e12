package stubserver;

/** Stand-in server: the gateway interfaces it serves, one registration a line. */
final class Services {

    private Services() {
    }

    static void register(StubServer s) {
        MarketServices.register(s);
        AccountServices.register(s);
        MineServices.register(s);
        DocumentServices.register(s);
        DocumentSearchServices.register(s);
        SettingsServices.register(s);
        MessageServices.register(s);
        PushServer.register(s);
        MeapServices.register(s);
        ImServices.register(s);
        RestGateway.register(s);
        FilterServices.register(s);
        GroupBulletinServices.register(s);
    }
}
