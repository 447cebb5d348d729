// Stand-in for push delivery (FCM/APNs), a device service that is not rebuilt here.
// parse-server loads it as its push adapter (config.json push.adapter.module): it hands each
// push to no device and reports every installation it is given as sent, so that parse-server
// records the push and its counts in _PushStatus.
class PushAdapter {
  getValidPushTypes() {
    return ['android', 'ios'];
  }

  send(body, installations) {
    return Promise.resolve(installations.map(device => ({ device, transmitted: true })));
  }
}

module.exports = PushAdapter;
