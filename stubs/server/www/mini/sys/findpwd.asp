<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>密保找回密码</title></head>
<body><h3>密保找回密码</h3><p>请回答注册时设置的密保问题。</p></body></html>
