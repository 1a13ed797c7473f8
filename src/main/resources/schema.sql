create table if not exists interface_register (
	register_id varchar(64) primary key,
	bean_id varchar(100),
	bean_name varchar(200),
	flag varchar(10),
	call_type varchar(20),
	method_name varchar(100),
	port varchar(10),
	address varchar(100),
	reserve2 varchar(200),
	timestamp_create bigint,
	user_id_create varchar(64)
);
create table if not exists rpc_datasource (
	sys_ename varchar(100) primary key,
	data_name varchar(200),
	database_type varchar(50)
);
create table if not exists rpc_monitoring (
	monitoring_id varchar(64) primary key,
	bean_id varchar(100),
	method_key varchar(100),
	server_addr varchar(500),
	req_params varchar(4000),
	monitoring1 varchar(500),
	monitoring2 varchar(500),
	start_time varchar(30),
	stop_time varchar(30)
);
create table if not exists system_config (
	file_name varchar(200) primary key,
	confing_text text,
	update_time bigint
);
create table if not exists t_task_timer (
	task_key varchar(64) primary key,
	class_name varchar(200),
	method_name varchar(100),
	task_type varchar(50),
	interval_type int,
	hour int,
	minute int,
	second int,
	description varchar(500),
	start_time int,
	end_time int,
	task_status int,
	sys_name varchar(100),
	server_ip varchar(50),
	create_time timestamp default current_timestamp
);
