// { "framework": "Vue" }
// The launch page.
new Vue({
  el: '#root',
  render: function (h) {
    return h('div', [h('text', '电动车')]);
  }
});
