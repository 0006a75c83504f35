<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>使用帮助</title></head>
<body><h3>使用帮助</h3><p><a name="t1">直拨</a>：直接呼叫对方。<a name="t3">回拨</a>：服务器先呼叫您，接听后再呼叫对方。</p></body></html>
