// The container's page side: cordova.exec(success, fail, service, action, args) calls a native plug-in
// through _cordovaNative; the result comes back through cordova.callbackFromNative(id, ok, value).
var cordova = {
    callbacks: {},
    nextId: 0,
    exec: function (success, fail, service, action, args) {
        var id = service + (cordova.nextId++);
        cordova.callbacks[id] = { success: success, fail: fail };
        _cordovaNative.exec(service, action, id, JSON.stringify(args || []));
    },
    callbackFromNative: function (id, ok, value) {
        var cb = cordova.callbacks[id];
        delete cordova.callbacks[id];
        if (cb && ok && cb.success) {
            cb.success(value);
        } else if (cb && !ok && cb.fail) {
            cb.fail(value);
        }
    }
};
