// Sends params.Message as the alert to the _Installation whose objectId is params.objectId.
Parse.Cloud.define('sendPush', async request => {
  const query = new Parse.Query(Parse.Installation);
  query.equalTo('objectId', request.params.objectId);
  await Parse.Push.send({ where: query, data: { alert: request.params.Message } }, { useMasterKey: true });
  return 'Push sent';
});
