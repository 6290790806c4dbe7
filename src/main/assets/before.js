// Evaluated into every report and form script scope before its scripts run. It gives the scripts
// the FR object and the browser functions they call, and reaches the Java bridge classes through
// the app's class loader (javaLoader). javaContext, self, jssessionid are set by the content view.
var FR = FR || {};
(function () {
    var app = (typeof javaLoader !== "undefined" ? new Packages(javaLoader) : Packages).com.fr.android;
    var bridge = app.script;

    // runs fn with the given this and swallows its errors, as a failing script must not stop others
    FR.tc = function (fn, scope) {
        try {
            return fn.apply(scope || this, []);
        } catch (e) {
            return undefined;
        }
    };

    FR.ajax = function (config) {
        bridge.IFJSAjax.doAjax(javaContext, self, config);
    };

    FR.doHyperlinkByPost = function (url, config) {
        bridge.IFJSDoHyperlink.doHyperlinkByPost(javaContext, self, url, config || {}, jssessionid);
    };

    FR.doHyperlinkByGet = function (url, config) {
        bridge.IFJSDoHyperlink.doHyperlinkByGet(javaContext, self, url, config || {}, jssessionid);
    };

    FR.sentMail = function (paras) {
        bridge.IFJSWebUtils.sentMail(javaContext, typeof paras === "string" ? paras : JSON.stringify(paras));
    };

    FR.logoutApp = function () {
        bridge.IFJSWebUtils.logoutApp(javaContext, self);
    };

    FR.Chart = {
        WebUtils: {
            getChart: function (name) {
                return bridge.IFJSWebUtils.getChart(name);
            }
        }
    };

    FR.Msg = {
        toast: function (msg) {
            app.message.IFUIMessager.toast(javaContext, String(msg), 1000);
        },
        alert: function (title, msg) {
            app.message.IFUIMessager.info(javaContext, String(msg === undefined ? title : msg));
        }
    };

    // what a phone cannot do says so
    FR.showDialog = function () {
        bridge.IFJSHelper.showNoSupportInfo("FR.showDialog");
    };
    FR.closeDialog = function () {
        bridge.IFJSHelper.showNoSupportInfo("FR.closeDialog");
    };

    alert = function (msg) {
        FR.Msg.alert(msg);
    };

    setTimeout = function (fn, time) {
        return bridge.IFJSTimer.setTimeout(javaContext, self, String(fn), time || 0, jssessionid);
    };

    setInterval = function (fn, time) {
        return bridge.IFJSTimer.setInterval(javaContext, self, String(fn), time || 0, jssessionid);
    };

    clearInterval = function (id) {
        bridge.IFJSTimer.clearInterval(String(id), jssessionid);
    };

    clearTimeout = clearInterval;

    // the content pane of the report, as the web report's _g() gives it
    _g = function () {
        return contentPane;
    };
})();
